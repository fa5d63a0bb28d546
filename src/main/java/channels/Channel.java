package channels;

/**
 * Both ends of a channel; companion gives kotlinx's default buffer capacity.
 */
public interface Channel extends SendChannel, ReceiveChannel {
    Companion companion = new Companion();

    final class Companion {
        public int getDefaultCapacity() {
            return kotlinx.coroutines.channels.Channel.Factory.getCHANNEL_DEFAULT_CAPACITY$kotlinx_coroutines_core();
        }
    }
}
