package linkedin;

import com.dormezo.sn_managers.ln.entities.LNFriendUser;
import com.dormezo.sn_managers.ln.entities.LNUser;

import java.util.ArrayList;
import java.util.List;

import app.collections.CollectionUtils;
import app.sync.model.SyncNetwork;

/**
 * LinkedIn friend user mapper.
 */
public class LNFriendUserMapper {

  /**
   * Map sync network item to LinkedIn friend user.
   *
   * @param syncNetwork Sync network item.
   * @return LinkedIn friend user.
   */
  public static LNFriendUser toLNFriendUser(final SyncNetwork syncNetwork) {
    // Fields are filled on a plain LNUser, which is then wrapped in an LNFriendUser.
    LNUser friendUser = new LNUser();

    // Left unset when null, so the LNUser's own value stays.
    if (syncNetwork.getProfilePictureUrl() != null)
      friendUser.setBigPictureUrl(syncNetwork.getProfilePictureUrl());

    friendUser.setFirstName(syncNetwork.getFirstName());
    friendUser.setLastName(syncNetwork.getLastName());
    friendUser.setPublicUid(syncNetwork.getSocialNetworkUid());
    friendUser.setSmallPictureUrl(syncNetwork.getProfilePictureId());

    if (!CollectionUtils.isEmptyCollection(syncNetwork.getEmails())) {
      // Only the first email is kept.
      friendUser.setEmail(syncNetwork.getEmails().get(0));
    }

    return new LNFriendUser(friendUser);
  }

  /**
   * Map sync network items to LinkedIn friend users.
   *
   * @param friendSocialNetworks Sync network items.
   * @return LinkedIn friend users.
   */
  public static ArrayList<LNFriendUser> toLNFriendUsers(final List<SyncNetwork> friendSocialNetworks) {
    // Keeps the input order. A null list throws; an empty one gives an empty list.
    ArrayList<LNFriendUser> lnFriendUsers = new ArrayList<>();

    for (SyncNetwork friend : friendSocialNetworks) {
      LNFriendUser lnFriendUser = LNFriendUserMapper.toLNFriendUser(friend);
      lnFriendUsers.add(lnFriendUser);
    }

    return lnFriendUsers;
  }
}
