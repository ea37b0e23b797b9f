package com.tortelor.mobile.security;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 主菜单Fragment基类：<br>
 * 定义标题、图标，设置Fragment信息值等方法<br>
 */
public class MenuFragment extends BaseFragment {

    /** 当前视图 */
    protected View rootView;
    /** 由实现类指定/引用 活动上下文 */
    protected BaseActivity host;
    /** 由实现类指定/引用 */
    protected SettingsStore settings;
    /** isShowMenu(= true) */
    protected boolean showMenu = true;
    /** 标题资源ID，由实现类指定 */
    protected int titleRes = 0;
    /** 大于0时在onResume期间用于设置标题 */
    protected int startTitleRes = 0;
    /** 信息资源ID，由实现类指定 */
    protected int infoRes = 0;
    /** 图标资源ID，由实现类指定 */
    protected int iconRes = 0;
    /** 隐藏菜单？ */
    protected Boolean hideMenu = false;
    /** 启用浮动按钮? */
    protected Boolean fabEnabled = true;
    /** 该Fragment是否处于onResume与onPause之间 */
    private boolean resumed = false;

    /**
     * 定义部分 主菜单项 状态信息
     *
     * @return 状态指示器
     */
    public static StatusIndicator createDefaultStatus(Context activity) {
        // The -1 code here matches the "no status" value that the list rows get in
        // CallBlockerFragment, so the default entry shows neither enabled nor disabled.
        return new StatusIndicator(-1, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setHasOptionsMenu(true);
    }

    public final Boolean getFabEnabled() {
        return fabEnabled;
    }

    public final Boolean getHideMenu() {
        return hideMenu;
    }

    public final boolean isShowMenu() {
        return showMenu;
    }

    public final boolean isFragmentResumed() {
        return resumed;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        this.host = (BaseActivity) getActivity();
        this.settings = SettingsStore.getInstance(this.host);

        this.host.setToolbarInfo(this.titleRes, this.infoRes, this.iconRes);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is set before refresh() so subclasses that check isFragmentResumed() during refresh
        // already see true.
        this.resumed = true;
        // 若指定了startTitleRes，则设置标题
        if (this.startTitleRes > 0) {
            this.setToolbarTitle(this.startTitleRes);
        }
        this.refresh();
    }

    protected final void setToolbarTitle(int titleRes) {
        // Only the English form of the title is logged, so screen names stay the same whatever the
        // device language is.
        this.host.logScreenView(ResourceUtils.getEnglishString(this.host, titleRes));
    }

    @Override
    public void onPause() {
        // This is cleared before super.onPause() so the flag is already false while the pause
        // runs.
        this.resumed = false;
        super.onPause();
    }

    /** 为子类暴露的可选方法-用于显示最新信息 */
    public void refresh() {
    }

    /** 处理点击 */
    public void clickHandle(View view) {
    }
}
