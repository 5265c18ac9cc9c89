package com.peltavex.yige.ui.fragment;

import com.peltavex.yige.ui.base.BaseFragment;

/**
 * 首页“发布”标签的占位页：点这个标签打开录像页，本页不显示内容
 */
public class EmptyPublishFragment extends BaseFragment {
}
