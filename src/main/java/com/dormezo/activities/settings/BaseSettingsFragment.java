/*
 * Wraps the preference list made by PreferenceFragmentCompat in a switcher next to a no-permission
 * view, and picks which of the two to show on each resume. Subclasses supply the image, whether
 * permissions matter, and the groups to check and request.
 */
package com.dormezo.activities.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;

import com.dormezo.activities.permission_dialog.PermissionDialogActivity;
import com.dormezo.syncmeapp.R;

import java.util.EnumSet;

import app.ui.binding.PreferenceWithPermissionsBinding;
import permissions.PermissionGroup;
import permissions.PermissionHelper;

/**
 * Preference screen that subclasses fill in onCreate. While a required permission is missing a
 * no-permission view, whose button asks for them, is shown instead.
 */
public abstract class BaseSettingsFragment extends PreferenceFragmentCompat {
    private PreferenceWithPermissionsBinding binding;
    /**
     * The superclass's list view, kept so its index in the switcher can be found.
     */
    private View listView;

    @DrawableRes
    abstract int getImageResId();

    /**
     * When false, the list is always shown and the required groups are not checked.
     */
    abstract boolean isPermissionRequired();

    abstract EnumSet<PermissionGroup> getRequiredPermissions();

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass view is made first, then moved into the switcher instead of being
        // returned.
        listView = super.onCreateView(inflater, container, savedInstanceState);
        binding = PreferenceWithPermissionsBinding.inflate(inflater, container, false);
        binding.noPermissionView.permissionImageView.setImageResource(getImageResId());
        binding.noPermissionView.permissionTextView.setText(R.string.no_permissions_description);
        binding.noPermissionView.permissionButton.setOnClickListener(v ->
                PermissionDialogActivity.PermissionDialogLauncher.start(requireActivity(), false, getRequiredPermissions()));
        binding.switcher.addView(listView);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, since permissions may change while another screen is in front.
        boolean granted = !isPermissionRequired()
                || PermissionHelper.INSTANCE.hasAllGroupPermissions(requireActivity(), getRequiredPermissions());
        View shown = granted ? listView : binding.noPermissionView.getRoot();
        // Switches by child index, so it works whatever order the two children have in the layout.
        binding.switcher.setDisplayedChild(binding.switcher.indexOfChild(shown));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the views along with the fragment's view; onCreateView makes a new binding.
        binding = null;
    }
}
