package channels;

import kotlinx.coroutines.CoroutineScope;

/**
 * Both a CoroutineScope and a SendChannel; asChannel gives the send side.
 */
public interface ChannelHandle extends CoroutineScope, SendChannel {
    SendChannel asChannel();
}
