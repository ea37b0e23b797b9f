package com.tortelor.mobile.security;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 碎片类 - 显示按偏好键保存的号码列表<br />
 */
public final class BlacklistFragment extends ContactListFragment {

    /**
     * 创建带参数的实例。
     *
     * @param prefsKey 偏好键
     * @param titleRes 标题资源 id
     * @param infoRes 信息资源 id
     * @param iconRes 图标资源 id
     */
    public static BlacklistFragment newInstance(
            String prefsKey, int titleRes, int infoRes, int iconRes) {
        // The values go through the arguments bundle so they survive when the system recreates the
        // fragment. Field values would be lost.
        BlacklistFragment fragment = new BlacklistFragment();

        Bundle bundle = new Bundle(4);
        bundle.putString("prefsKey", prefsKey);
        bundle.putInt("titleRes", titleRes);
        bundle.putInt("infoRes", infoRes);
        bundle.putInt("drawableRes", iconRes);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 没有参数时返回。
        if (this.getArguments() == null) {
            this.host.onBackPressed();
            return;
        }

        // The key picks which stored list is shown, such as call_blocker_blacklist or
        // call_blocker_whitelist.
        this.contactFilter = this.getArguments().getString("prefsKey");
        this.titleRes = this.getArguments().getInt("titleRes");
        this.infoRes = this.getArguments().getInt("infoRes");
        this.iconRes = this.getArguments().getInt("drawableRes");
        // This is copied after titleRes is read, so onResume sets the title passed in.
        this.startTitleRes = this.titleRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        this.rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_recycler_view, container, false);

        this.recyclerView = this.rootView.findViewById(R.id.recycler_view);

        return this.rootView;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        this.host.setFabImage(R.drawable.ic_add);
    }
}
