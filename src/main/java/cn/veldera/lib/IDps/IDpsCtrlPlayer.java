/*
 * Declares player controls: speed as a string, seek position, volume, mute, play, pause, stop, and
 * Query returning an Observable of PlayerStatus.
 */
package cn.veldera.lib.IDps;

import cn.veldera.lib.POCO.PlayerStatus;
import cn.veldera.lib.POCO.PushContentModel;
import cn.veldera.lib.POCO.ReturnMsg;

import com.garnelor.dlna.core.RenderDevice;

import io.reactivex.Observable;

public interface IDpsCtrlPlayer {

    void SetSpeed(final String speed);

    void SetSeek(final int position);

    void SetVolume(final int volume);

    void setMute(boolean mute);

    void Play();

    void Pause();

    void Stop();

    Observable<PlayerStatus> Query();

    ReturnMsg Push(PushContentModel contentModel);

    /**
     * These push variants take the url, title and RenderDevice directly instead of a
     * PushContentModel, and each answers with a ReturnMsg.
     */
    ReturnMsg PushVideo(String url,String titleString,RenderDevice device);

    ReturnMsg PushAudio(String url,String titleString,RenderDevice device);

    ReturnMsg PushImage(String url,String titleString,RenderDevice device);
}
