package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupManager;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SiteJobsTest {
	@Before
	public void cleanState() {
		for (SiteGroup group : SiteGroupManager.getInstance().getGroups()) {
			SiteGroupManager.getInstance().removeGroup(group.getName());
		}
		SiteManager.getInstance().setSites(new ArrayList<SiteInfo>());
		TemporalSiteInfo.getInstance().clear();
	}

	@Test
	public void probe() throws Exception {
		Activity list = AppHost.next(AppHost.launch());
		System.out.println("texts " + AppHost.texts(list.getWindow().getDecorView()));
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		ListView lv = findList(list.getWindow().getDecorView());
		System.out.println("list " + lv + " count " + lv.getAdapter().getCount() + " children " + lv.getChildCount()
				+ " size " + lv.getWidth() + "x" + lv.getHeight());
		System.out.println("menu " + shadowOf(list).getOptionsMenu());
	}

	static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = findList(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
