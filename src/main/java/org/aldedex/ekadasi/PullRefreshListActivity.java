/*
 * Base list activity whose list can be pulled at either end to load more months. A pull from the
 * top calls the previous-month loader, and any other pull calls the next-month loader. Subclasses
 * call setupList from their own onCreate to set the layout, attach a CalendarAdapter and create
 * both loaders. onDestroy empties the adapter's data, drawables and listener lists and clears
 * Glide's memory cache.
 */
package org.aldedex.ekadasi;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.aldedex.app.AldedexApplication;
import org.aldedex.app.LocaleResources;
import org.aldedex.app.activity.BaseListActivity;
import org.aldedex.ekadasi.adapter.CalendarAdapter;
import org.aldedex.ekadasi.month.NextMonthAdapter;
import org.aldedex.ekadasi.month.PreviousMonthAdapter;

public abstract class PullRefreshListActivity extends BaseListActivity<EkadasiApp>
{
	protected        PreviousMonthAdapter previousMonthLoader;
	protected        NextMonthAdapter nextMonthLoader;
	protected        PullToRefreshListView pullRefreshList;
	protected static final LocaleResources config = AldedexApplication.getInstance().getLocaleResources();

	public final PreviousMonthAdapter getPreviousMonthLoader() { return previousMonthLoader; }

	protected final void setupList(Bundle savedInstanceState, int layoutResource)
	{
		// The superclass onCreate is invoked here, so setupList takes the place of the subclass's
		// own super.onCreate call.
		super.onCreate(savedInstanceState);
		setContentView(layoutResource);
		setListAdapter(new CalendarAdapter(this));

		// The layout must contain a PullToRefreshListView with id pull_refresh_list; otherwise the
		// cast or the setMode call fails.
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);

		previousMonthLoader = new PreviousMonthAdapter(this);
		nextMonthLoader = new NextMonthAdapter(this);

		// Set a listener to be invoked when the list should be refreshed.
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Mode.BOTH lets either end trigger a refresh; getCurrentMode tells which end did,
				// so PULL_FROM_START loads the previous month and any other mode loads the next.
				if (PullToRefreshBase.Mode.PULL_FROM_START.equals(refreshView.getCurrentMode())) getPreviousMonthLoader().load();
				else getNextMonthLoader().load();
			}
		});
	}

   public final NextMonthAdapter getNextMonthLoader() { return nextMonthLoader; }

	public final PullToRefreshListView getRefreshList() { return pullRefreshList; }

	public final CalendarAdapter getEventAdapter() { return (CalendarAdapter)super.getListAdapter(); }

	@Override
	protected void onDestroy()
	{
		// Release the data and images held by the adapter.
		final CalendarAdapter adapter = (CalendarAdapter)super.getListAdapter();
		// Relies on setupList having run: a list adapter that is missing or not a CalendarAdapter
		// makes these lines fail.
		adapter.days.clear();
		adapter.monthDrawables.clear();
		adapter.dayDrawables.clear();
		adapter.weekDrawables.clear();
		adapter.nakshatraListeners.listeners.clear();
		adapter.tithiListeners.listeners.clear();
		adapter.tithiListeners.secondaryListeners.clear();
		adapter.dateListeners.listeners.clear();
		adapter.rashiListeners.listeners.clear();
		// Glide is given the adapter's activity before that reference is set to null, so these two
		// lines must stay in this order.
		com.bumptech.glide.Glide.get(adapter.activity).clearMemory();
		adapter.activity = null;
		super.onDestroy();
	}
}
