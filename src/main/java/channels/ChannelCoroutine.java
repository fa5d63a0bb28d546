package channels;

public final class ChannelCoroutine extends DelegatingChannel implements ChannelHandle {
    public ChannelCoroutine(kotlin.coroutines.d context, Channel channel) {
        super(context, channel, true, true);
    }

    @Override
    public void P0(Throwable th, boolean handled) {
        // The failure is passed on only when closing the delegate with it fails and it was not
        // handled.
        if (!getDelegate().close(th) && !handled) {
            kotlinx.coroutines.d.a(getContext(), th);
        }
    }

    @Override
    public void Q0(Object obj) {
        onCompletedValue((pf.m_2) obj);
    }

    public void onCompletedValue(pf.m_2 value) {
        // Completion closes the delegate with no cause; the value is ignored.
        SendChannel.DefaultArgsHelper.closeDefaults(getDelegate(), null, 1, null);
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }
}
