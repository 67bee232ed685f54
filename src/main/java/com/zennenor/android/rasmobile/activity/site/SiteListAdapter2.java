/*
 * Feeds a list view with only the sites that support two-factor authentication, one row per site.
 * The constructor and filterSites build a private filtered list, getView fills a SiteItemView with
 * a site's name, address and two-factor state, and each row's two buttons call the ButtonListener
 * with the name shown in that row.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennenor.android.rasmobile.activity.widget.list.SiteItemView;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator;
import com.tbeye.android.tbmobile.R;

import java.util.ArrayList;
import java.util.List;

public class SiteListAdapter2 extends BaseAdapter {
    private static final String TAG = SiteListAdapter2.class.getSimpleName();

    private Context context;
    private List<SiteInfo> siteList = null;
    private ButtonListener listener = null;

    public SiteListAdapter2(Context context, List<SiteInfo> siteList, ButtonListener listener) {
        this.context = context;
        this.listener = listener;
        // Only the filtered list is kept; the caller's list is neither stored nor changed.
        filterSites(siteList);
    }

    /**
     * Replaces the adapter's list rather than editing it, and does not notify the view itself. A
     * null list throws NullPointerException from the loop.
     */
    public void filterSites(List<SiteInfo> siteList) {
        List<SiteInfo> filtered = new ArrayList<SiteInfo>();
        for (SiteInfo site : siteList) {
            if (site.isSupportsTfa()) {
                filtered.add(site);
            }
        }
        this.siteList = filtered;
    }

    @Override
    public int getCount() {
        return siteList.size();
    }

    @Override
    public Object getItem(int position) {
        return siteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SiteItemView itemView = null;

        // Listeners are attached only when a row is first built, and recycled rows keep theirs.
        // The callbacks therefore read the row's current name instead of capturing a position that
        // recycling would make stale.
        if (convertView == null) {
            itemView = new SiteItemView(context);

            itemView.getButtonRight().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast needs each button to sit directly inside its SiteItemView. The key
                    // passed on is whatever name getView last wrote into text1.
                    SiteItemView parent = (SiteItemView)view.getParent();
                    if (parent != null) {
                        listener.onRightClick(parent.getText1().getText().toString(), parent);
                    }
                }
            });

            itemView.getButtonLeft().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SiteItemView parent = (SiteItemView)view.getParent();
                    if (parent != null) {
                        listener.onLeftClick(parent.getText1().getText().toString(), parent);
                    }
                }
            });

            // The left label is set once here; getView only switches its visibility.
            itemView.getButtonLeft().setText(context.getString(R.string.RS_RESET));
        }
        else {
            itemView = (SiteItemView)convertView;
        }

        SiteInfo site = siteList.get(position);

        itemView.getText1().setText(site.getName());
        itemView.getText2().setText(site.getAddress());

        // The reset button shows only for sites whose two-factor mode maps to Verify; other modes
        // hide it with GONE, so it takes no space.
        itemView.getButtonLeft().setVisibility(
                (TwoFactorAuthenticator.TwoFactorMode.fromValue(site.getTfaStatus()) == TwoFactorAuthenticator.TwoFactorMode.Verify) ?
                        View.VISIBLE :View.GONE
        );

        itemView.setTextRight(TwoFactorAuthenticator.TwoFactorMode.fromValue(site.getTfaStatus()).toTranslationString(context));

        return itemView;
    }

    /**
     * Both callbacks get the site name taken from the row's first text, plus the row view that was
     * clicked.
     */
    public static interface ButtonListener {
        public void onRightClick(String key, SiteItemView item);
        public void onLeftClick(String key, SiteItemView item);
    }
}
