package channels;

import mg.f0_2;

/**
 * Both an f0_2 and a SendChannel; asChannel gives the send side.
 */
public interface ChannelHandle extends f0_2, SendChannel {
    SendChannel asChannel();
}
