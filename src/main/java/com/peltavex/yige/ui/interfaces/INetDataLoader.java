/*
 * Callback contract for a network load: one method receives a typed response, the other a failure.
 */
package com.peltavex.yige.ui.interfaces;

import com.android.volley.toolbox.Volley;
import com.peltavex.yige.data.YigeResponse;

/**
 * 统一加载网络数据接口
 *
 */
public interface INetDataLoader<T> {
    public void loadSuccess(YigeResponse<T> response);
    public void loadFail(Volley error);
}
