package rows;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import model.LabeledValue;

/**
 * A website row; a tap opens it in the browser.
 */
public class WebsiteRow extends LabeledRow {
	public WebsiteRow(Context context, LabeledValue<String> website) {
		super(context, website.getValue(), website.getLabel(), new Intent(Intent.ACTION_VIEW, Uri.parse(
				website.getValue().contains("://") ? website.getValue() : "http://" + website.getValue())));
	}
}
