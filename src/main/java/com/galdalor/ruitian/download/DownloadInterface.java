/*
 * Callback contract for handing a ResponseBean message to a listener.
 */
package com.galdalor.ruitian.download;

import com.galdalor.ruitian.Util.ResponseBean;

public interface DownloadInterface {
    void sendMsg(ResponseBean responseBean);
}
