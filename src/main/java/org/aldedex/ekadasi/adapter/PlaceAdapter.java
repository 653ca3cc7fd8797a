/*
 * Adapter for the action bar's place navigation list, holding one PlaceAvatar per stored place in
 * the TreeSet order of the store's places. Drop-down rows show a letter icon and the name. When
 * more than one place exists, a long press on the icon asks whether to delete that place.
 * Confirming removes the place from the store by name, saves the store, rebuilds the list and
 * switches the activity to the primary place. Declining restores the icon. The closed row shows
 * only the name.
 */
package org.aldedex.ekadasi.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.aldedex.api.icon.IconBuilder;
import org.aldedex.app.LocaleResources;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.R;
import org.aldedex.ekadasi.activity.MainActivity;
import org.aldedex.ekadasi.place.IMyPlace;
import org.aldedex.ekadasi.place.MyPlaceEntity;
import org.aldedex.ekadasi.place.PlaceStore;

public final class PlaceAdapter extends BaseAdapter {

	private final List<PlaceAvatar> places;
	private final LayoutInflater inflater;

	/**
	 * These hold the views of whichever row was bound last; every getView and getDropDownView call
	 * overwrites them.
	 */
	private TextView titleView;
	private ImageView iconView;

	final MainActivity activity;

	public PlaceAdapter(MainActivity _activity) {
		// Rows are inflated with the action bar's themed context rather than the activity's.
		final Context context = _activity.getActionBar()
				.getThemedContext();
		places = new ArrayList<PlaceAvatar>();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = _activity;
		reload();
	}

	/**
	 * The icon shows a red "?" while the dialog is open. Both buttons dismiss the dialog, and the
	 * negative one puts back the avatar's icon.
	 */
	private void showDeleteDialog(final ImageView view, final PlaceAvatar avatar) {

		final PlaceStore placeStore = PlaceStore.getInstance();
		final LocaleResources resources = EkadasiApp.getConfig();
		final Context context = view.getContext();

		final String placeName = avatar.placeName;
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(resources.getString(R.string.deletePlaceMessage));
		builder.setTitle(placeName);

		view.setImageDrawable(IconBuilder.getInstance().createIcon(
				"?",
				resources.getColor(R.color.win8_red),
				resources.getLocale()));
		builder.setPositiveButton(
				resources.getString(R.string.deleteItYes),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						boolean deleted = false;
						// The store is read from its file when its in-memory list is empty, so the
						// place can still be found.
						if (placeStore.places.isEmpty()) {
							placeStore.loadFromFile();
						}
						if (!placeStore.places.isEmpty()) {
							final Iterator<MyPlaceEntity> it = placeStore.places
									.iterator();
							while (it.hasNext()) {
								// Only the first place whose name matches is removed.
								if (it.next().getName().equals(placeName)) {
									it.remove();
									deleted = true;
									break;
								}
							}
							if (deleted) {
								placeStore.dirty = true;
								placeStore.saveToFile();
							}
						}
						// After a deletion, the list is rebuilt and both the navigation selection
						// and the activity move to the primary place, so neither points at the
						// removed place.
						if (deleted) {
							reload();
							notifyDataSetChanged();
							final int pos = placeStore.getPrimaryIndex();
							activity.getActionBar()
									.setSelectedNavigationItem(pos);
							activity.selectPlace(placeStore.getPrimaryPlace()
									.getName());
						}
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(
				resources.getString(R.string.deleteItNo),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (avatar.drawable != null) {
							view.setImageDrawable(avatar.drawable);
						} else {
							view.setImageResource(avatar.placeholderIcon);
						}
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Avatars are rebuilt only when a primary place exists; otherwise the old list stays. The
	 * TreeSet orders places by their natural order and drops places that compare equal.
	 */
	public final void reload() {
		final PlaceStore placeStore = PlaceStore.getInstance();
		final IMyPlace primary = placeStore.getPrimaryPlace();
		if (primary != null) {
			places.clear();
			final TreeSet<IMyPlace> ts = new TreeSet<IMyPlace>(
					placeStore.getPlaces());

			for (final IMyPlace p : ts) {
				final String name = p.getName();
				places.add(new PlaceAvatar(name));
			}
		}
	}

	@Override
	public final int getCount() {
		return places.size();
	}

	@Override
	public final View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_item_nav,
					parent,
					false);
		}
		iconView = (ImageView) convertView
				.findViewById(R.id.placeImgIcon);
		titleView = (TextView) convertView
				.findViewById(R.id.placeTxtTitle);
		final PlaceAvatar avatar = places.get(position);
		if (avatar.drawable != null) {
			iconView.setImageDrawable(avatar.drawable);
		} else
			iconView.setImageResource(avatar.placeholderIcon);

		titleView.setText(avatar.placeName);
		// Delete is offered only with more than one place, and the count is checked again at press
		// time, so the last place can't be removed. A reused row keeps a listener it was given
		// earlier, and the press-time check then returns false.
		if (PlaceStore.getInstance().getPlaces().size() > 1) {

			iconView.setOnLongClickListener(new View.OnLongClickListener() {
				// This is called when LongClick happens
				@Override
				public boolean onLongClick(View call) {
					final PlaceStore placeStore = PlaceStore.getInstance();
					if (placeStore.getPlaces().size() > 1) {
						showDeleteDialog((ImageView) call, avatar);
						return true;
					}
					return false;
				}
			});
		}

		return convertView;
	}

	@Override
	public final Object getItem(int pos) {
		return places.get(pos);
	}

	@Override
	public final long getItemId(int index) {
		// The position doubles as the id, so ids shift when the list is rebuilt.
		return index;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_item_nav,
					parent,
					false);
		}
		iconView = (ImageView) convertView
				.findViewById(R.id.placeImgIcon);
		titleView = (TextView) convertView
				.findViewById(R.id.placeTxtTitle);
		final PlaceAvatar avatar = places.get(position);
		if (avatar.drawable != null) {
			iconView.setImageDrawable(avatar.drawable);
		} else
			iconView.setImageResource(avatar.placeholderIcon);
		titleView.setText(avatar.placeName);
		// The selected view hides the icon, leaving only the place name.
		iconView.setVisibility(View.GONE);
		return convertView;
	}
}
