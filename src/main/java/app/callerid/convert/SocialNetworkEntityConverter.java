/*
 * Copies social network profile data both ways between the caller ID web-service response model
 * and the caller ID database entity. convertFirst builds a new entity from a response object, and
 * convertSecond builds a new response object from an entity. The same nine values move in each
 * direction: type, id, id type, thumbnail, first, middle and last name, profile URL and user name.
 * A field added to one method must also be added to the other, or it will be lost in one
 * direction.
 */
package app.callerid.convert;

import androidx.annotation.NonNull;

import com.dormezo.caller_id.db.entities.SocialNetworkEntity;
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.SocialNetwork;

public class SocialNetworkEntityConverter extends BidirectionalConverter<SocialNetwork, SocialNetworkEntity> {
    @NonNull
    @Override
    public SocialNetworkEntity convertFirst(@NonNull SocialNetwork socialNetwork) {
        SocialNetworkEntity socialNetworkEntity = new SocialNetworkEntity();
        socialNetworkEntity.socialNetworkType = socialNetwork.socialNetworkType;
        // The id and the name parts go through the response model's getters and setters, while the
        // remaining values are public fields; any logic in those accessors runs on every copy.
        socialNetworkEntity.socialNetworkId = socialNetwork.getSocialNetworkId();
        socialNetworkEntity.idType = socialNetwork.idType;
        socialNetworkEntity.thumbnail = socialNetwork.thumbnail;
        socialNetworkEntity.firstName = socialNetwork.getFirstName();
        socialNetworkEntity.middleName = socialNetwork.getMiddleName();
        socialNetworkEntity.lastName = socialNetwork.getLastName();
        socialNetworkEntity.profileUrl = socialNetwork.profileUrl;
        socialNetworkEntity.userName = socialNetwork.userName;
        return socialNetworkEntity;
    }

    @NonNull
    @Override
    public SocialNetwork convertSecond(@NonNull SocialNetworkEntity socialNetworkEntity) {
        // A fresh response object is built on each call; the entity passed in is only read.
        SocialNetwork network = new SocialNetwork();
        network.idType = socialNetworkEntity.idType;
        network.setSocialNetworkId(socialNetworkEntity.socialNetworkId);
        network.socialNetworkType = socialNetworkEntity.socialNetworkType;
        network.thumbnail = socialNetworkEntity.thumbnail;
        network.setFirstName(socialNetworkEntity.firstName);
        network.setMiddleName(socialNetworkEntity.middleName);
        network.setLastName(socialNetworkEntity.lastName);
        network.profileUrl = socialNetworkEntity.profileUrl;
        network.userName = socialNetworkEntity.userName;
        return network;
    }
}
