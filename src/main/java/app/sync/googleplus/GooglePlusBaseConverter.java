/*
 * Maps a Google+ user entity onto the shared SocialNetwork sync model, in one direction only.
 * convertFirst starts from the object the parent converter builds. It then fills each field
 * through private builders that return null when the source has nothing, so absent data stays
 * unset instead of becoming empty values. Names come from the first and last name fields, and the
 * display name is split only when both are empty. Each built sync field is tagged with
 * DataSource.GOOGLE_PLUS.
 */
package app.sync.googleplus;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callerid.convert.SocialNetworkConverter;
import app.util.StringUtils2;

import com.dormezo.entities.ContactNameHolder;
import com.dormezo.general.enums.Gender;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.gp.entities.GPUser;
import com.dormezo.sync.sync_model.BirthdateSyncField;
import com.dormezo.sync.sync_model.CompanySyncField;
import com.dormezo.sync.sync_model.DataSource;
import com.dormezo.sync.sync_model.Email;
import com.dormezo.sync.sync_model.EmailSyncField;
import com.dormezo.sync.sync_model.JobTitleSyncField;
import com.dormezo.sync.sync_model.Phone;
import com.dormezo.sync.sync_model.PhoneSyncField;
import com.dormezo.sync.sync_model.PhotoSyncField;
import com.dormezo.sync.sync_model.SocialNetwork;
import com.dormezo.sync.sync_model.Website;
import com.dormezo.sync.sync_model.WebsiteSyncField;
import com.dormezo.utils.NamesHelper;
import com.dormezo.utils.types.EmailTypeUtils;
import com.dormezo.utils.types.PhoneTypeUtils;
import com.dormezo.utils.types.WebsiteTypeUtils;

import java.util.ArrayList;
import java.util.List;

abstract class GooglePlusBaseConverter<T extends GPUser> extends SocialNetworkConverter<T> {

	public GooglePlusBaseConverter(long detectionMethodNumber) {
		super(detectionMethodNumber);
	}

	@NonNull
	@Override
	public SocialNetwork convertFirst(@NonNull T src) {
		final SocialNetwork socialNetwork = super.convertFirst(src);

		socialNetwork.setType(SocialNetworkType.GOOGLE_PLUS);
		socialNetwork.setBigPhoto(buildPhoto(src));
		socialNetwork.setBirthdate(buildBirthdate(src));
		socialNetwork.setCompany(buildCompany(src));
		socialNetwork.setJobTitle(buildJobTitle(src));
		socialNetwork.setFirstName(buildName(src, 0));
		socialNetwork.setLastName(buildName(src, 1));
		// The fallback runs only when both names are empty and a display name exists, so a lone
		// first or last name blocks it. When it runs, it overwrites both names and also sets the
		// middle name from what NamesHelper returns.
		if(StringUtils2.isEmpty(socialNetwork.getFirstName()) && StringUtils2.isEmpty(socialNetwork.getLastName())
				&& src.getDisplayName()!=null) {
			final ContactNameHolder contactNameHolder = NamesHelper.generateContactName(src.getDisplayName());
			socialNetwork.setFirstName(contactNameHolder.firstName);
			socialNetwork.setLastName(contactNameHolder.lastName);
			socialNetwork.setMiddleName(contactNameHolder.middleName);
		}

		socialNetwork.setId(src.getUid());
		socialNetwork.setThumbnail(src.getSmallImageUrl());
		socialNetwork.setWebsites(buildWebsites(src));
		socialNetwork.setPhones(buildPhones(src));
		socialNetwork.setGender(Gender.getTypeByStr(src.getGender()));
		socialNetwork.setProfileUrl(buildProfileUrl(src));
		socialNetwork.setInternalId(src.getInternalId());
		socialNetwork.setEntityType(src.getType());
		socialNetwork.setEmails(buildEmails(src));
		return socialNetwork;
	}

	/**
	 * The reverse mapping always throws, so callers may use only convertFirst.
	 */
	@NonNull
	@Override
	public T convertSecond(@NonNull SocialNetwork src) {
		throw new UnsupportedOperationException("not in use");
	}

	/**
	 * A null or empty big image URL gives no photo field at all.
	 */
	@Nullable
	private PhotoSyncField buildPhoto(GPUser src) {
		final String bigImageUrl = src.getBigImageUrl();
		if(StringUtils2.isEmpty(bigImageUrl)) {
			return null;
		}

		return new PhotoSyncField(true, DataSource.GOOGLE_PLUS, bigImageUrl);
	}

	@Nullable
	private BirthdateSyncField buildBirthdate(GPUser src) {
		if (src.getBirthday() == null) {
			return null;
		}

		return new BirthdateSyncField(true, DataSource.GOOGLE_PLUS, src.getBirthday());
	}

	/**
	 * Company and job title read only the first work entry. A null or empty list, a null first
	 * entry or an empty value yields null, and later entries are never consulted.
	 */
	@Nullable
	private CompanySyncField buildCompany(GPUser src) {
		if(src.getWorkList()!=null && !src.getWorkList().isEmpty() && src.getWorkList().get(0)!=null && !StringUtils2.isEmpty(src.getWorkList().get(0).getEmployer())) {
			return new CompanySyncField(true, DataSource.GOOGLE_PLUS, src.getWorkList().get(0).getEmployer());
		} else {
			return null;
		}
	}

	/**
	 * A null source list gives null, but an empty list gives an empty list. Null addresses become
	 * empty strings instead of being dropped, so the output keeps one HOME-typed entry per input
	 * item.
	 */
	@Nullable
	private List<EmailSyncField> buildEmails(GPUser src) {
		if (src.getEmails() == null) {
			return null;
		}

		final List<EmailSyncField> emailSyncFieldList = new ArrayList<>();
		for (String email : src.getEmails()) {
			if (email == null) {
				email = "";
			}

			emailSyncFieldList.add(new EmailSyncField(true, DataSource.GOOGLE_PLUS, new Email(EmailTypeUtils.EmailType.HOME, email)));
		}

		return emailSyncFieldList;
	}

	@Nullable
	private JobTitleSyncField buildJobTitle(GPUser src) {
		if (src.getWorkList() != null && !src.getWorkList().isEmpty() && src.getWorkList().get(0) != null && !StringUtils2.isEmpty(src.getWorkList().get(0).getPosition())) {
			return new JobTitleSyncField(true, DataSource.GOOGLE_PLUS, src.getWorkList().get(0).getPosition());
		} else {
			return null;
		}
	}

	/**
	 * Index 0 selects the first name, and any other value, not just 1, selects the last name.
	 * Empty strings come back as null, which lets the display-name fallback in convertFirst
	 * trigger.
	 */
	@Nullable
	private String buildName(GPUser src, int which) {
		switch (which) {
			case 0:// first name
				if(!StringUtils2.isEmpty(src.getFirstName())) {
					return src.getFirstName();
				}
				break;
			default:// last name
				if (!StringUtils2.isEmpty(src.getLastName())) {
					return src.getLastName();
				}
				break;
		}

		return null;
	}

	/**
	 * Unlike emails, null phone strings are passed into Phone as they are, and each phone is typed
	 * HOME.
	 */
	@Nullable
	private List<PhoneSyncField> buildPhones(GPUser src) {
		if (src.getPhones() == null) {
			return null;
		}

		final List<PhoneSyncField> phones = new ArrayList<>();
		for (String phone : src.getPhones()) {
			phones.add(new PhoneSyncField(true, DataSource.GOOGLE_PLUS, new Phone(phone, PhoneTypeUtils.PhoneType.HOME)));
		}

		return phones;
	}

	private String buildProfileUrl(GPUser src) {
		return src.getProfileUrl();
	}

	/**
	 * This follows the same shape as buildPhones: a null list gives null, otherwise there is one
	 * HOME-typed website per entry, nulls included.
	 */
	@Nullable
	private List<WebsiteSyncField> buildWebsites(GPUser src) {
		if (src.getWebsite() == null) {
			return null;
		}

		final List<WebsiteSyncField> websites = new ArrayList<>();
		for (String website : src.getWebsite()) {
			websites.add(new WebsiteSyncField(true, DataSource.GOOGLE_PLUS, new Website(website, WebsiteTypeUtils.WebsiteType.HOME)));
		}

		return websites;
	}

}
