/*
 * Stand-in for appcompat-v7's ActionBar, which no registry here serves: only the members that the app
 * calls, each handed on to the platform's android.app.ActionBar, which does the real tabs. Tab
 * listeners get a support FragmentTransaction, committed when they put something into it.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class ActionBar {

	public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;

	public interface TabListener {
		void onTabSelected(Tab tab, FragmentTransaction ft);

		void onTabUnselected(Tab tab, FragmentTransaction ft);

		void onTabReselected(Tab tab, FragmentTransaction ft);
	}

	public class Tab implements android.app.ActionBar.TabListener {

		private final android.app.ActionBar.Tab tab;
		private TabListener listener;

		Tab(android.app.ActionBar.Tab tab) {
			this.tab = tab;
			tab.setTag(this);
		}

		public Tab setIcon(Drawable icon) {
			tab.setIcon(icon);
			return this;
		}

		public Tab setTabListener(TabListener listener) {
			this.listener = listener;
			tab.setTabListener(this);
			return this;
		}

		public int getPosition() {
			return tab.getPosition();
		}

		@Override
		public void onTabSelected(android.app.ActionBar.Tab t, android.app.FragmentTransaction ignored) {
			FragmentTransaction ft = beginTransaction();
			listener.onTabSelected(this, ft);
			commit(ft);
		}

		@Override
		public void onTabUnselected(android.app.ActionBar.Tab t, android.app.FragmentTransaction ignored) {
			FragmentTransaction ft = beginTransaction();
			listener.onTabUnselected(this, ft);
			commit(ft);
		}

		@Override
		public void onTabReselected(android.app.ActionBar.Tab t, android.app.FragmentTransaction ignored) {
			FragmentTransaction ft = beginTransaction();
			listener.onTabReselected(this, ft);
			commit(ft);
		}
	}

	private final FragmentActivity activity;
	private final android.app.ActionBar actionBar;

	/**
	 * Unlike appcompat, where ActionBar is abstract and the activity supplies an implementation,
	 * this stub is a concrete class built by hand around a FragmentActivity and the platform
	 * action bar.
	 */
	ActionBar(FragmentActivity activity, android.app.ActionBar actionBar) {
		this.activity = activity;
		this.actionBar = actionBar;
	}

	private FragmentTransaction beginTransaction() {
		return activity.getSupportFragmentManager().beginTransaction().disallowAddToBackStack();
	}

	private static void commit(FragmentTransaction ft) {
		if (!ft.isEmpty()) {
			ft.commit();
		}
	}

	public void setNavigationMode(int mode) {
		actionBar.setNavigationMode(mode);
	}

	public void setIcon(int resId) {
		actionBar.setIcon(resId);
	}

	public void setIcon(Drawable icon) {
		actionBar.setIcon(icon);
	}

	public void setTitle(CharSequence title) {
		actionBar.setTitle(title);
	}

	public void setBackgroundDrawable(Drawable background) {
		actionBar.setBackgroundDrawable(background);
	}

	public Tab newTab() {
		return new Tab(actionBar.newTab());
	}

	public void addTab(Tab tab) {
		actionBar.addTab(tab.tab);
	}

	public void selectTab(Tab tab) {
		actionBar.selectTab(tab.tab);
	}

	public Tab getTabAt(int index) {
		return (Tab) actionBar.getTabAt(index).getTag();
	}

	public Tab getSelectedTab() {
		return (Tab) actionBar.getSelectedTab().getTag();
	}

	public void setSelectedNavigationItem(int position) {
		actionBar.setSelectedNavigationItem(position);
	}
}
