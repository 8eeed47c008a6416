package twitter;

/**
 * Converts Twitter friends (TWFriendUser); the same mapping as TwitterUserConverter.
 */
public class TwitterFriendsConverter extends TwitterUserConverter {

    public TwitterFriendsConverter(long lastUpdatedMillis) {
        super(lastUpdatedMillis);
    }
}
