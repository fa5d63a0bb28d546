package channels;

import kotlinx.coroutines.channels.ChannelsKt;

public abstract class ChannelUtils {

   /**
    * Delegates to ChannelCancelHelper, which decides how failure is wrapped.
    */
   public static final void cancelConsumer(ReceiveChannel consumer, Throwable failure) {
      ChannelCancelHelper.cancelConsumer(consumer, failure);
   }

   public static final Object trySendValue(SendChannel channel, Object element) {
      // The blocking send goes to the real channel behind the adapter and any coroutines over it.
      while (channel instanceof DelegatingChannel) {
         channel = ((DelegatingChannel) channel).getDelegate();
      }
      return ChannelsKt.trySendBlocking(((KotlinChannelAdapter) channel).getChannel(), element);
   }
}
