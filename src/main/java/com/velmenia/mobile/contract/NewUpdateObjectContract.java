/*
 * Callbacks for update and create outcomes: update success reports an Integer id, while create
 * success arrives either with a content map or with no argument.
 */
package com.velmenia.mobile.contract;

import com.velmenia.mobile.network.responses.FailureResult;

import java.util.HashMap;

public interface NewUpdateObjectContract {
    void onSuccessUpdate(Integer id);
    void onFailureUpdate(FailureResult errors);
    void onError(Throwable throwable);
    void onSuccessCreate(HashMap<String,Object> content);
    void onSuccessCreate();
    void onFailureCreate(FailureResult errors);
}
