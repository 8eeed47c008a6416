/*
 * Describes a greeting card template as Gson reads it from JSON: an id, a base url prefix, a
 * watermark, a preview image, a post size, background images, image placeholders and user text
 * boxes. The outer object and every nested type are Parcelable, so a card can be passed whole
 * between Android components. Single nested objects go through writeParcelable and readParcelable
 * with their class loader, and lists go through writeTypedList and createTypedArrayList with the
 * element type's CREATOR. Each type's writeToParcel and Parcel constructor must keep one field
 * order, and TextPlaceHolder relies on its parent writing and reading first.
 */
package com.dormezo.birthdays.objects;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GreetingCardObject implements Parcelable {
	
	@SerializedName("id")
	private long mId;
	
	@SerializedName("url_base_prefix")
	private String mUrlBase;
	
	@SerializedName("watermarkObject")
	private Watermark mWatermark;
	
	@SerializedName("previewImage")
	private String mPreviewImage;
	
	@SerializedName("postSize")
	private String mPostSize;
	
	@SerializedName("images")
	private List<Image> mImages;
	
	@SerializedName("imagePlaceholders")
	private List<Placeholder> mImagePlaceholders;
	
	@SerializedName("userTextInputBoxes")
	private List<TextPlaceHolder> mTextPlaceholders;
	
	/**
	 * Leaves the references null and the id 0.
	 */
	public GreetingCardObject() {
		//do nothing
	}
	
	public String getBaseUrl() {
		return mUrlBase;
	}
	
	public long getId() {
		return mId;
	}
	
	public List<Placeholder> getImagePlaceholders() {
		return mImagePlaceholders;
	}
	
	public List<Image> getImages() {
		return mImages;
	}
	
	public String getPreviewImagePostfix() {
		return mPreviewImage;
	}
	
	public String getPreviewImageUrl() {
		// Returns the same mPreviewImage value as getPreviewImagePostfix, without joining it to
		// getBaseUrl.
		return mPreviewImage;
	}
	
	public List<TextPlaceHolder> getTextPlaceholders() {
		return mTextPlaceholders;
	}
	
	public Watermark getWatermark() {
		return mWatermark;
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written, only strings, a long and nested
		// Parcelables.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.mId);
		dest.writeString(this.mUrlBase);
		// A null watermark is allowed: writeParcelable writes a null marker, and readParcelable
		// then returns null.
		dest.writeParcelable(this.mWatermark, 0);
		dest.writeString(this.mPreviewImage);
		dest.writeString(this.mPostSize);
		// A null list is written as a -1 length, and createTypedArrayList turns that back into
		// null, so absent JSON arrays survive the round trip.
		dest.writeTypedList(this.mImages);
		dest.writeTypedList(this.mImagePlaceholders);
		// Each element is written by its own writeToParcel, so text boxes carry both the
		// Placeholder fields and their own.
		dest.writeTypedList(this.mTextPlaceholders);
	}
	
	protected GreetingCardObject(Parcel in) {
		this.mId = in.readLong();
		this.mUrlBase = in.readString();
		this.mWatermark = in.readParcelable(Watermark.class.getClassLoader());
		this.mPreviewImage = in.readString();
		this.mPostSize = in.readString();
		this.mImages = in.createTypedArrayList(Image.CREATOR);
		this.mImagePlaceholders = in.createTypedArrayList(Placeholder.CREATOR);
		// Reading with TextPlaceHolder.CREATOR rebuilds the text boxes as TextPlaceHolder, reading
		// the parent fields first through super(in).
		this.mTextPlaceholders = in.createTypedArrayList(TextPlaceHolder.CREATOR);
	}
	
	public static final Parcelable.Creator<GreetingCardObject> CREATOR = new Parcelable.Creator<GreetingCardObject>() {
		@Override
		public GreetingCardObject createFromParcel(Parcel source) {
			return new GreetingCardObject(source);
		}
		
		@Override
		public GreetingCardObject[] newArray(int size) {
			return new GreetingCardObject[size];
		}
	};
	
	/**
	 * One background image of the card; only its large url is kept, from the imageBig key.
	 */
	public static class Image implements Parcelable {
		
		@SerializedName("imageBig")
		public String greetingCardUrl;
		
		public Image() {
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.greetingCardUrl);
		}
		
		protected Image(Parcel in) {
			this.greetingCardUrl = in.readString();
		}
		
		public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
			@Override
			public Image createFromParcel(Parcel source) {
				return new Image(source);
			}
			
			@Override
			public Image[] newArray(int size) {
				return new Image[size];
			}
		};
	}
	
	public static class Placeholder implements Parcelable {
		
		/**
		 * Position and rotation are kept as the raw JSON strings; nothing here parses them.
		 */
		@SerializedName("rect")
		public String rect;
		
		@SerializedName("rotation")
		public String rotation;
		
		public Placeholder() {
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.rect);
			dest.writeString(this.rotation);
		}
		
		protected Placeholder(Parcel in) {
			this.rect = in.readString();
			this.rotation = in.readString();
		}
		
		public static final Parcelable.Creator<Placeholder> CREATOR = new Parcelable.Creator<Placeholder>() {
			@Override
			public Placeholder createFromParcel(Parcel source) {
				return new Placeholder(source);
			}
			
			@Override
			public Placeholder[] newArray(int size) {
				return new Placeholder[size];
			}
		};
	}
	
	public static class TextPlaceHolder extends Placeholder {
		
		@SerializedName("font-size")
		public String fontSize;
		
		@SerializedName("min-font-size")
		public String minFontSize;
		
		@SerializedName("text-color")
		public String textColor;
		
		@SerializedName("max-lines")
		public String maxLines;
		
		@SerializedName("title")
		public Title title;
		
		@SerializedName("text-align")
		public String textAlign;
		
		public TextPlaceHolder() {
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Parent fields go first, matching super(in) in the Parcel constructor; swapping
			// either side shifts every later read.
			super.writeToParcel(dest, flags);
			dest.writeString(this.fontSize);
			dest.writeString(this.minFontSize);
			dest.writeString(this.textColor);
			dest.writeString(this.maxLines);
			// The title may be null; writeParcelable marks that, and the constructor reads it back
			// with Title's class loader.
			dest.writeParcelable(this.title, 0);
			dest.writeString(this.textAlign);
		}
		
		protected TextPlaceHolder(Parcel in) {
			super(in);
			this.fontSize = in.readString();
			this.minFontSize = in.readString();
			this.textColor = in.readString();
			this.maxLines = in.readString();
			this.title = in.readParcelable(Title.class.getClassLoader());
			this.textAlign = in.readString();
		}
		
		/**
		 * This field hides Placeholder.CREATOR, so createTypedArrayList given it builds
		 * TextPlaceHolder objects.
		 */
		public static final Parcelable.Creator<TextPlaceHolder> CREATOR = new Parcelable.Creator<TextPlaceHolder>() {
			@Override
			public TextPlaceHolder createFromParcel(Parcel source) {
				return new TextPlaceHolder(source);
			}
			
			@Override
			public TextPlaceHolder[] newArray(int size) {
				return new TextPlaceHolder[size];
			}
		};
		
		/**
		 * Localized title of a text box; only the en_US entry is read from JSON.
		 */
		public static class Title implements Parcelable {
			
			@SerializedName("en_US")
			public String englishTitle;
			
			public Title() {
			}
			
			@Override
			public int describeContents() {
				return 0;
			}
			
			@NonNull
			@Override
			public String toString() {
				// Returns the en_US text unchanged, so a Title prints as that text.
				return englishTitle;
			}
			
			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(this.englishTitle);
			}
			
			protected Title(Parcel in) {
				this.englishTitle = in.readString();
			}
			
			public static final Parcelable.Creator<Title> CREATOR = new Parcelable.Creator<Title>() {
				@Override
				public Title createFromParcel(Parcel source) {
					return new Title(source);
				}
				
				@Override
				public Title[] newArray(int size) {
					return new Title[size];
				}
			};
		}
	}
	
	public static class Watermark implements Parcelable {
		
		/**
		 * The JSON rect key is mapped to points.
		 */
		@SerializedName("rect")
		public String points;
		
		@SerializedName("images")
		public LogoImageUrls logoUrls;
		
		public Watermark() {
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.points);
			// The logo urls go in as a nested Parcelable and are read back with the LogoImageUrls
			// class loader.
			dest.writeParcelable(this.logoUrls, 0);
		}
		
		protected Watermark(Parcel in) {
			this.points = in.readString();
			this.logoUrls = in.readParcelable(LogoImageUrls.class.getClassLoader());
		}
		
		public static final Parcelable.Creator<Watermark> CREATOR = new Parcelable.Creator<Watermark>() {
			@Override
			public Watermark createFromParcel(Parcel source) {
				return new Watermark(source);
			}
			
			@Override
			public Watermark[] newArray(int size) {
				return new Watermark[size];
			}
		};
	}
	
	public static class LogoImageUrls implements Parcelable {
		
		/**
		 * Holds the one logo url that the watermark's images object supplies.
		 */
		@SerializedName("dormezo")
		public String dormezoLogoUrl;
		
		public LogoImageUrls() {
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.dormezoLogoUrl);
		}
		
		protected LogoImageUrls(Parcel in) {
			this.dormezoLogoUrl = in.readString();
		}
		
		public static final Parcelable.Creator<LogoImageUrls> CREATOR = new Parcelable.Creator<LogoImageUrls>() {
			@Override
			public LogoImageUrls createFromParcel(Parcel source) {
				return new LogoImageUrls(source);
			}
			
			@Override
			public LogoImageUrls[] newArray(int size) {
				return new LogoImageUrls[size];
			}
		};
	}
}
