/*
 * Share page with a title built from the current year, a description, and a share panel opened by
 * the title's right icon and closed by a close image. The panel holds a three-column grid with two
 * targets, WeChat friends and Moments. Tapping a target picks scene 0 or 1 and passes it, with the
 * share URL, the title and the shown description, to WxManager.shareWeb. initView must run before
 * initData because the adapter is created there.
 */
package com.dalridor.xmalarm.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.DensityUtil;
import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.commonlibs.wxapi.WxManager;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.GridSpacingItemDecoration;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.ui.adapter.ShareAdapter;
import com.dalridor.xmalarm.utils.Urls;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActivity {
    private static final String TAG = "ShareActivity";
    private ShareAdapter shareAdapter;
    private View shareView;
    private String shareTitle;
    private TextView tvShareDesc;

    /**
     * Grid column count for the share targets.
     */
    public static final int DEFAULT_ITEM_COLUMNS = 3;
    /**
     * Gap between grid items in dip, turned into pixels with DensityUtil.dip2px.
     */
    public static final int DEFAULT_SPACE_DIP = 14;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initView();
        initData();
    }

    private void initData() {
        List<UiCheckItem> items = new ArrayList<>();
        items.add(new UiCheckItem(getString(R.string.share_wechat)));
        items.add(new UiCheckItem(getString(R.string.share_wechat_circle)));
        shareAdapter.setShares(items);
    }

    private void initView() {
        titleView.setTitle(getString(R.string.share));
        titleView.setRightImg(R.drawable.nav_share);

        // The current year fills the share_title format, and the same text is kept for sharing.
        int currentYear = TimeUtils.getYear(System.currentTimeMillis());
        TextView textView = (TextView) findViewById(R.id.tv_share_title);
        shareTitle = String.format(getString(R.string.share_title), currentYear);
        textView.setText(shareTitle);

        tvShareDesc = (TextView) findViewById(R.id.tv_share_desc);
        tvShareDesc.setText(getString(R.string.share_desc));

        // Share panel, made visible by the title's right icon and hidden by the close image.
        shareView = findViewById(R.id.ll_share);

        RecyclerView rvShares = (RecyclerView) findViewById(R.id.rv_share);
        rvShares.setLayoutManager(new GridLayoutManager(this, DEFAULT_ITEM_COLUMNS));
        rvShares.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dip2px(DEFAULT_SPACE_DIP)));
        shareAdapter = new ShareAdapter(this);
        rvShares.setAdapter(shareAdapter);

        addListener();
    }

    private void addListener() {
        titleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareView.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.imv_share_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareView.setVisibility(View.GONE);
            }
        });

        shareAdapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onRecycleItemClick(UiCheckItem uiCheckItem) {
                // 0 分享到微信好友，1 分享到朋友圈
                int scene = 0;
                // The scene is chosen by comparing the row text with the Moments string; any other
                // text keeps scene 0.
                if (getString(R.string.share_wechat_circle).equals(uiCheckItem.getContent())) {
                    scene = 1;
                }

                // The description sent is the text the view shows now.
                WxManager.getInstance().shareWeb(scene, Urls.SHARE_URL
                        , shareTitle
                        , tvShareDesc.getText().toString());
            }
        });
    }
}
