package channels;

import kotlinx.coroutines.channels.ChannelsKt__ChannelsKt;

public abstract class ChannelUtils {

   /**
    * Delegates to ChannelCancelHelper, which decides how failure is wrapped.
    */
   public static final void cancelConsumer(ReceiveChannel consumer, Throwable failure) {
      ChannelCancelHelper.cancelConsumer(consumer, failure);
   }

   public static final Object trySendValue(SendChannel channel, Object obj) {
      return ChannelsKt__ChannelsKt.a(channel, obj);
   }
}
