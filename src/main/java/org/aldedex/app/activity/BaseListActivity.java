/*
 * ListActivity base parameterized by an AldedexApplication subclass; it declares no members.
 */
package org.aldedex.app.activity;

import android.app.ListActivity;

import org.aldedex.app.AldedexApplication;

public abstract class BaseListActivity<T extends AldedexApplication> extends ListActivity {
}
