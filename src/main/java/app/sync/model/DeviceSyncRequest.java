/*
 * Carries one device sync upload as a Gson request body: callers fill it through setters, and the
 * serializer reads each field under the key in its annotation. Key casing is mixed, upper case for
 * most keys and lower case for the ad id, device id, country list and other-contacts keys. A Java
 * field can be renamed without changing the JSON, but editing an annotation value changes the wire
 * format.
 */
package app.sync.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dormezo.entities.DeviceType;
import com.dormezo.web_services.smartcloud.general.data_contract.response.DCGetFriendsResponse;

import java.util.List;

public class DeviceSyncRequest {

  @SerializedName("LOCATION_COUNTRY")
  private String locationCountry;
  @SerializedName("FRIENDS")
  private List<DCGetFriendsResponse.DCFriendsForNetwork> friends;
  @SerializedName("CONTACTS")
  private List<SyncContact> contacts;
  @SerializedName("NETWORKS")
  private List<SyncNetwork> networks;
  @SerializedName("OPERATION_SYSTEM")
  private String            operatingSystem;
  @SerializedName("DEVICE_UDID")
  private String            deviceUdid;
  @SerializedName("DEVICE_TYPE")
  private DeviceType deviceType;
  @SerializedName("google_ads_id")
  private String googleAdsId;
  @SerializedName("android_id")
  private String androidId;
  @SerializedName("possible_countries")
  private List<ContactCountry> possibleCountries;
  public void setAndroidId(String androidId) {
    this.androidId = androidId;
  }
  public void setContacts(List<SyncContact> contacts) {
    this.contacts = contacts;
  }
  public void setDeviceType(DeviceType deviceType) {
    this.deviceType = deviceType;
  }
  public void setDeviceUdid(String deviceUdid) {
    this.deviceUdid = deviceUdid;
  }
  public void setFriends(List<DCGetFriendsResponse.DCFriendsForNetwork> friends) {
    this.friends = friends;
  }

  public void setGoogleAdsId(String googleAdsId) {
    this.googleAdsId = googleAdsId;
  }

  public void setLocationCountry(String locationCountry) {
    this.locationCountry = locationCountry;
  }
  public void setNetworks(List<SyncNetwork> networks) {
    this.networks = networks;
  }

  /**
   * Only the setter parameter is declared non-null; the field itself stays null until this is
   * called.
   */
  public void setOperatingSystem(@NonNull String operatingSystem) {
    this.operatingSystem = operatingSystem;
  }

  /**
   * Unlike the other fields, this one is public and has no setter. It is nullable, and Gson leaves
   * null fields out of its output by default.
   */
  @SerializedName("other_contacts")
  @Nullable
  public List<SyncNetwork>              otherContacts;

}
