/*
 * Looks up the six views of DriveExportActivity by id, writes them straight into its fields, and
 * sets them back to null on unbind.
 */
package com.zallevex.crop_manager.ui.export;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.common.BaseDrawerActivity_ViewBinding;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class DriveExportActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {
    private DriveExportActivity target;

    /**
     * findRequiredViewAsType fails when the id is missing or the view has the wrong type; the
     * field text only names the field in that error.
     */
    public DriveExportActivity_ViewBinding(DriveExportActivity target, View source) {
        super(target, source);
        this.target = target;

        target.fabEmail = Utils.findRequiredViewAsType(source, R.id.fab_create_email, "field 'fabEmail'", ExtendedFloatingActionButton.class);
        target.tvDriveResult = Utils.findRequiredViewAsType(source, R.id.driveMessage, "field 'tvDriveResult'", TextView.class);
        target.driveEmail = Utils.findRequiredViewAsType(source, R.id.driveEmail, "field 'driveEmail'", TextView.class);
        target.lastBackup = Utils.findRequiredViewAsType(source, R.id.lastBackup, "field 'lastBackup'", TextView.class);
        target.btnBackup = Utils.findRequiredViewAsType(source, R.id.button_backup, "field 'btnBackup'", TextView.class);
        target.btnRestore = Utils.findRequiredViewAsType(source, R.id.button_restore, "field 'btnRestore'", TextView.class);

    }

    @Override
    public void unbind() {
        DriveExportActivity target = this.target;
        // target is set to null first, so a second unbind finds null and throws instead of
        // clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fabEmail = null;
        target.tvDriveResult = null;
        target.driveEmail = null;
        target.lastBackup = null;
        target.btnBackup = null;
        target.btnRestore = null;

        // The parent's bindings are cleared only after this class's own fields.
        super.unbind();
    }
}
