/*
 * Base fragment for the main-screen lists. onCreateView inflates one shared layout and binds its
 * RecyclerView and empty-state views (hint text, add button, image) into protected fields, which
 * subclasses then fill and wire.
 */
package com.dalridor.xmalarm.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalridor.xmalarm.R;

/**
 * 主页面列表的基类：列表和列表为空时的提示（图片、文字、添加按钮），由子类填内容
 */
public class MainBaseFragment extends BaseFragment {

    protected RecyclerView rvList;
    protected View viewEmpty;
    protected TextView tvEmptyHint;
    protected Button btnEmptyAdd;
    protected ImageView ivEmpty;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fields stay null until this runs, so subclasses must call super.onCreateView before
        // using them. attachToRoot is false because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_limit, container, false);
        rvList = (RecyclerView) view.findViewById(R.id.rv_alarm);
        viewEmpty = view.findViewById(R.id.view_empty);
        tvEmptyHint = (TextView) view.findViewById(R.id.tv_no_alarm);
        btnEmptyAdd = (Button) view.findViewById(R.id.btn_add_alarm);
        ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
        return view;
    }
}
