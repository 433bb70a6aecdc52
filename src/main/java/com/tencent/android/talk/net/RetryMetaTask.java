/*
 * Runs 3 seconds after ResponseHandler sees result code 9526 to 9529. Unless the upload has
 * finished, it counts a retry, clears retryPending so another can be queued, closes the sender and
 * resends the meta request for the callback's key with freshly built JSON.
 */
package com.tencent.android.talk.net;

import com.tencent.android.talk.log.LogUtil;

class RetryMetaTask
  implements Runnable
{
  final ResponseHandler parent;

  RetryMetaTask(ResponseHandler parent)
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
    parent.callback.uploader.retryPending = false;
    LogUtil.log("XGUploadLog", "try count = " + parent.callback.uploader.retryCount);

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
