/*
 * Static generators of random test data: placeholder image URLs and random strings feed lists of
 * recent-call and spam-call entities, while fixed social-network objects and a caller-id contact
 * parsed from a JSON literal with Gson give set values. Randomness comes from the caller's Random
 * or from ThreadLocalRandom, so results differ between runs.
 */
package com.dormezo.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtils2;
import app.contacts.util.PhoneNumbers;

import com.google.gson.Gson;
import com.dormezo.caller_id.ICEContact;
import com.dormezo.caller_id.db.entities.CallerIdEntity;
import com.dormezo.caller_id.db.entities.ContactIdEntity;
import com.dormezo.caller_id.db.entities.SpamCallEntity;
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.DCGetCallerIdResponse;
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.SocialNetwork;

import java.util.concurrent.ThreadLocalRandom;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FakeData {

///////////////////////////////////// fake for testing only ///////////////////////////////////////
    public static final String DIGITS = "1234567890";
    public static final String ALPHABET_LOWERCASE = "qwertyuiopasdfghjklzxcvbnm";
    public static final String ALPHABET_UPPERCASE = "QWERTYUIOPASDFGHJKLZXCVBNM";

    @NonNull
    public static String getFakeImageUrl(@NonNull Random random, int width, int height, @Nullable String text) {
        // r is drawn from 0 to 0x0FFE and g is its complement to 0x0FFF, so the two hex path
        // segments always sum to 0x0FFF; for r = 0x100 they are "100" and "eff". The hex strings
        // are not zero-padded, so r = 5 gives "5".
        int r = random.nextInt(0x0FFF);
        int g = 0x0FFF - r;
        String rs = Integer.toHexString(r);
        String gs = Integer.toHexString(g);

        // With empty text the URL ends at the image extension; otherwise the text is appended
        // after it as given.
        if (StringUtils2.isEmpty(text))
            return "http://dummyimage.com/" + width + "x" + height + "/" + rs + "/" + gs + ".png";
        else
            return "http://dummyimage.com/" + width + "x" + height + "/" + rs + "/" + gs + ".png&text=" + text;
    }

    @NonNull
    public static String getFakeImageUrl(@NonNull Random random, int width, int height) {
        // The label has one or two letters, because prepareFakeString excludes its maximum length
        // of 3.
        return getFakeImageUrl(random, width, height, prepareFakeString(random, 1, 3, ALPHABET_LOWERCASE + ALPHABET_UPPERCASE));
    }

    @NonNull
    public static String prepareFakeString(Random r, int minLength, int maxLength, String alphabet) {
        // Length is exactly maxLength when both bounds match, otherwise uniform in [minLength,
        // maxLength); a smaller maxLength makes nextInt throw IllegalArgumentException. For
        // example, bounds 1 and 3 give nextInt(2) + 1, which is 1 or 2.
        int length;
        if (maxLength == minLength) {
            length = maxLength;
        } else {
            length = r.nextInt(maxLength - minLength) + minLength;
        }
        StringBuilder sb = new StringBuilder(length);
        // Each character is drawn independently, so repeats are allowed; an empty alphabet with a
        // positive length makes nextInt(0) throw.
        for (int i = 0; i < length; i++)
            sb.append(alphabet.charAt(r.nextInt(alphabet.length())));
        return sb.toString();
    }

    public static void prepareFakeRecentCalls(ArrayList<ContactIdEntity> recentCalls) {
        Random rnd = ThreadLocalRandom.current();
        // Appends between 1 and 1000 entries to the caller's list without clearing it first.
        int length = rnd.nextInt(1000) + 1;
        CallerIdEntity item;

        long time = System.currentTimeMillis();
        for (int i = 0; i < length; i++) {
            item = new CallerIdEntity();
            // Ids are the start time plus the index, so they are distinct within one call; even
            // indices are incoming and multiples of 3 are blocked, so indices 0 and 6 are both.
            item._id = time + i;
            item.isIncoming = (i % 2 == 0);
            item.isBlocked = (i % 3 == 0);

            //every fifth call has no name
            if (i % 5 != 0)
                item.name = "name " + i;
            else
                item.name = null;

            // Numbers range from 0501234567 to 0501234666, so repeats are likely in a long list.
            // Each timestamp is one hour before the previous one, e.g. index 2 lies 7,200,000 ms
            // before now; i * 3600 is computed in int, which fits for i below 1000, before
            // widening to long.
            item.phoneNumber = "050" + (1234567 + rnd.nextInt(100));
            item.timestamp = time - i * 3600 * 1000L;

            item.thumbnailPath = getFakeImageUrl(rnd, 100, 100);

            recentCalls.add(item);
        }
    }

    @NonNull
    public static List<SpamCallEntity> prepareFakeBlockBlackListData() {

        Random rnd = ThreadLocalRandom.current();
        List<SpamCallEntity> list = new ArrayList<>();
        SpamCallEntity item;

        StringBuilder sb = new StringBuilder();
        // Builds 100 entries; each number is "05" plus 8 random digits, ten characters in all,
        // passed to PhoneNumbers.parse.
        for (int i = 0; i < 100; i++) {
            //first, number
            sb.append("05");
            sb.append(prepareFakeString(rnd, 8, 8, DIGITS));

            // Names are set only for indices not divisible by 3, as ten random lowercase letters.
            item = new SpamCallEntity();
            PhoneNumbers.ParsedPhone parsedPhoneNumber = PhoneNumbers.parse(sb.toString());
            // phoneNumber stays null when parse returns null.
            item.phoneNumber = parsedPhoneNumber == null ? null : parsedPhoneNumber.normalizedNumber;
            // Without this reset each parsed number would carry all earlier digits, since the
            // builder is reused across iterations.
            sb.setLength(0);//cleaner for the next request
            item._id = i;

            //now, name
            if (i % 3 != 0)
                item.name = prepareFakeString(rnd, 10, 10, ALPHABET_LOWERCASE);

            // Every tenth entry, indices 0, 10 up to 90, gets the same thumbnail and photo URL;
            // the others leave both as the entity sets them.
            if (i % 10 == 0) {
                item.thumbnailPath = "https://lh3.googleusercontent.com/-sampleUser2/AAAAAAAAAAI/AAAAAAAAAAA/samplePhoto4/photo.jpg?sz=48";
                item.photoPath = "https://lh3.googleusercontent.com/-sampleUser2/AAAAAAAAAAI/AAAAAAAAAAA/samplePhoto4/photo.jpg?sz=48";
            }

            list.add(item);
        }

        // Indices 0 and 99 are both multiples of 3 and so had no generated name; these labels mark
        // the two ends of the list.
        list.get(0).name = "FIRST ITEM";
        list.get(list.size() - 1).name = "LAST ITEM";

        return list;
    }

    @NonNull
    public static List<SocialNetwork> getSocialNetworksForTesting() {
        // Three fixed entries, added in order; only the second sets idType and the third has no
        // thumbnail.
        List<SocialNetwork> socialNetworks = new ArrayList<>();
        SocialNetwork net1 = new SocialNetwork();
        SocialNetwork net2 = new SocialNetwork();
        SocialNetwork net3 = new SocialNetwork();

        net1.socialNetworkType = "5";
        net1.setSocialNetworkId("100000000000000000002");
        net1.thumbnail = "http://www.mostlymuppet.com/wp-content/uploads/2007/11/spongebob.thumbnail.jpg";

        net2.socialNetworkType = "1";
        net2.setSocialNetworkId("100000003");
        net2.idType = 0;
        net2.thumbnail = "http://www.girly8games.com/wp-content/thumbs/custom/0-9/6-Similarities-Dora-the-Explorer.png";

        net3.socialNetworkType = "2";
        net3.setSocialNetworkId("40000001");

        socialNetworks.add(net1);
        socialNetworks.add(net2);
        socialNetworks.add(net3);

        return socialNetworks;
    }

    @NonNull
    public static com.dormezo.caller_id.ICEContact getICEContactForTesting() {
        // The JSON literal is parsed with Gson into the caller-id response type; keys with no
        // matching field in that class are ignored by Gson.
        Gson gson = new Gson();


        String json = "{\n" +
                "    \"country\": \"Israel\", \n" +
                "    \"country_code\": \"IL\", \n" +
                "\"affiliate_id\": \"test\",\n" +
                "  \"affiliate_type\": 1,\n" +
                "  \"affiliate_url\": \"http://www.spokeo.com/reverse-phone-lookup/search?p=15555550100&g=phone_app_a\",\n" +
                "  \"affiliate_title\": \"Click to search\",\n" +
                "  \"affiliate_subtitle\": \"Search\",\n" +
                "  \"affiliate_icon_dark\": \"https://s3.amazonaws.com/example-misc/affiliates/after_call_ic_background_check.png\",\n" +
                "  \"affiliate_icon_light\": \"https://s3.amazonaws.com/example-misc/affiliates/after_call_ic_background_check_blue.png\",\n" +
                "    \"geospace\": {\n" +
                "        \"coords\": [\n" +
                "            31.386006, \n" +
                "            34.632182\n" +
                "        ], \n" +
                "        \"country\": \"Israel\", \n" +
                "        \"country_code\": \"IL\", \n" +
                "        \"region\": \"Mobile phones\"\n" +
                "    }, \n" +
                "    \"name\": \"FirstTest LastTest\", \n" +
                "\n" +
                "    \"networks\": [\n" +
                "        {\n" +
                "            \"first_name\": \"FirstTest\", \n" +
                "            \"last_name\": \"LastTest\", \n" +
                "            \"profile_url\": \"https://plus.google.com/100000000000000000001\", \n" +
                "            \"sn_id\": \"100000000000000000001\", \n" +
                "            \"sn_type\": \"5\", \n" +
                "            \"thumbnail\": \"https://lh5.googleusercontent.com/-sampleUser1/AAAAAAAAAAI/AAAAAAAAAAA/samplePhoto1/photo.jpg?sz=200\"\n" +
                "        }, \n" +
                "        {\n" +
                "            \"first_name\": \"FirstTest\", \n" +
                "            \"last_name\": \"LastTest\", \n" +
                "            \"profile_url\": \"\", \n" +
                "            \"sn_id\": \"200000001\", \n" +
                "            \"sn_type\": \"6\", \n" +
                "            \"thumbnail\": \"http://cs000001.vk.me/v000000001/0001/samplePhoto2.jpg\"\n" +
                "        }, \n" +
                "        {\n" +
                "            \"first_name\": \"FirstTest\", \n" +
                "            \"last_name\": \"LastTest\", \n" +
                "            \"profile_url\": \"\", \n" +
                "            \"sn_id\": \"300000001\", \n" +
                "            \"sn_type\": \"2\", \n" +
                "            \"thumbnail\": \"https://media.licdn.com/mpr/mprx/0_samplePhoto3\"\n" +
                "        },\n" +
                "\t\t\n" +
                "\t\t \n" +
                "        {\n" +
                "            \"first_name\": \"FirstTest\", \n" +
                "            \"last_name\": \"LastTest\", \n" +
                "            \"profile_url\": \"https://www.facebook.com/app_scoped_user_id/100000000000001/\", \n" +
                "            \"sn_id\": \"100000000000001\", \n" +
                "            \"sn_type\": \"1\", \n" +
                "            \"thumbnail\": \"http://cs000001.vk.me/v000000001/0001/samplePhoto2.jpg\", \n" +
                "            \"version\": 0\n" +
                "        }\n" +
                "    ], \n" +
                "    \"picture\": \"http://99pcwallpapers.com/wp-content/uploads/Gal-Gadot-PC-Wallpaper.jpg\", \n" +
                "    \"show_ads\": true, \n" +
                "    \"thumbnail\": \"https://graph.facebook.com/100000000000002/picture?width=200&height=200\",\n" +
                "    \"hints\": [\"tag1\",\"tag2\"]\n" +
                "}";

        DCGetCallerIdResponse dcGetCallerIdResponse = gson.fromJson(json, DCGetCallerIdResponse.class);
        com.dormezo.caller_id.ICEContact iceContact = new com.dormezo.caller_id.ICEContact();

        // The called number is fixed rather than taken from the JSON; every other value is read
        // through the response getters and copied into a new ICEContact.
        iceContact.setCalledNumber("972501234567");
        iceContact.setContactName(dcGetCallerIdResponse.getContactName());
        iceContact.setContactPhotoThumbnail(dcGetCallerIdResponse.getContactThumbnailUrl());
        iceContact.setPhotoPath(dcGetCallerIdResponse.getContactPhotoUrl());
        iceContact.setReportedAsSpam(dcGetCallerIdResponse.getNumOfReportedAsSpam());
        iceContact.setIsBigSpammer(dcGetCallerIdResponse.isBigSpammer());
        iceContact.setSocialNetworks(dcGetCallerIdResponse.getSocialNetworks());
        iceContact.setGeoLocation(dcGetCallerIdResponse.getGeoLocation());

        return iceContact;
    }

    public static long nextLong(@NonNull Random rng, long min, long max) {
        // Returns min when the bounds match, otherwise a value in [min, max), by folding a random
        // long to non-negative and taking it modulo the range. For example, min 10, max 15 and n =
        // -23 give 23 % 5 = 3, so the result is 13.
        if (max < min)
            throw new IllegalArgumentException("min>max");
        if (max == min) return min;
        long n = rng.nextLong();
        // Negating Long.MIN_VALUE overflows back to itself, so that single value is mapped to 0
        // instead.
        if (n == Long.MIN_VALUE)
            n = 0; // corner case
        else if (n < 0)
            n = -n;

        return min + (n % (max - min));
    }
/////////////////////////////////////////////////////////////////////////////////////////////////
}
