package channels;

/**
 * Only hasNext takes a continuation; next takes none.
 */
public interface ChannelIterator {
    Object hasNext(tf.c_2 continuation);

    Object next();
}
