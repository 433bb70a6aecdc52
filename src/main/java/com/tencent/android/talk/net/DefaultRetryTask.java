/*
 * Runs 3 seconds after ResponseHandler gets a status it has no case for. Unless the upload has
 * finished, it counts a retry, closes the sender and resends the meta request for the callback's
 * key with freshly built meta JSON.
 */
package com.tencent.android.talk.net;

import com.tencent.android.talk.log.LogUtil;

class DefaultRetryTask
  implements Runnable
{
  final ResponseHandler parent;

  DefaultRetryTask(ResponseHandler parent)
  {
    this.parent = parent;
  }

  public void run()
  {
    if (parent.callback.uploader.finished)
    {
      return;
    }

    parent.callback.uploader.retryCount += 1;
    // Clearing retryPending lets ResponseHandler queue another delayed retry if this attempt fails
    // too.
    parent.callback.uploader.retryPending = false;
    LogUtil.log("XGUploadLog", "default try count = " + parent.callback.uploader.retryCount);

    parent.callback.sender.close();
    parent.callback.uploader.sendRequest(
      "meta", 
      parent.callback.key, 
      -1, 
      parent.callback.uploader.buildMetaJson(parent.callback.map), 
      parent.callback.uploadCallback, 
      parent.callback.sender, 
      parent.callback.map);
  }
}
