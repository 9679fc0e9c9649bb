/*
 * Binds the views of one attachment row to the view holder's fields by resource id and clears them
 * again. inject looks up each view in the given source through ButterKnife's finder and casts it
 * to the field's type. reset sets every field back to null so the holder stops referring to the
 * row's views.
 */
package com.rallelin.sangam2017.Speakers;

import butterknife.ButterKnife;

import com.rallelin.sangam2017.R;

public class AttachmentAdapter$MyViewHolder$$ViewInjector<T extends AttachmentAdapter.MyViewHolder> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // topLine is a plain View, so it is assigned without a cast; findRequiredView fails with
        // the given description if the id is absent.
        target.topLine = finder.findRequiredView(source, R.id.topLine, "field 'topLine'");
        target.nameText = finder.castView(finder.findRequiredView(source, R.id.txtAttachmentName, "field 'txtAttachmentName'"), R.id.txtAttachmentName, "field 'txtAttachmentName'");
        target.descriptionText = finder.castView(finder.findRequiredView(source, R.id.txtAttachmentDescription, "field 'txtAttachmentDescription'"), R.id.txtAttachmentDescription, "field 'txtAttachmentDescription'");
        target.downloadButton = finder.castView(finder.findRequiredView(source, R.id.imageviewDownload, "field 'imageviewDownload'"), R.id.imageviewDownload, "field 'imageviewDownload'");
        target.progressView = finder.castView(finder.findRequiredView(source, R.id.progressPieView, "field 'progressPieView'"), R.id.progressPieView, "field 'progressPieView'");
        target.cancelButton = finder.castView(finder.findRequiredView(source, R.id.imageviewDownloadCancel, "field 'imageviewDownloadCancel'"), R.id.imageviewDownloadCancel, "field 'imageviewDownloadCancel'");
        target.openButton = finder.castView(finder.findRequiredView(source, R.id.btnOpen, "field 'btnOpen'"), R.id.btnOpen, "field 'btnOpen'");
    }

    @Override
    public void reset(T target) {
        // Must clear the same seven fields that inject sets.
        target.topLine = null;
        target.nameText = null;
        target.descriptionText = null;
        target.downloadButton = null;
        target.progressView = null;
        target.cancelButton = null;
        target.openButton = null;
    }
}
