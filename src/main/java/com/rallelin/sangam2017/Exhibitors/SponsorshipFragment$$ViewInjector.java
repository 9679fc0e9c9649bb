/*
 * Binds the sponsorship screen's seven view fields from a layout and clears them again, acting as
 * the ButterKnife injector for SponsorshipFragment.
 */
package com.rallelin.sangam2017.Exhibitors;

import android.view.View;

import butterknife.ButterKnife;

import com.rallelin.sangam2017.R;

public class SponsorshipFragment$$ViewInjector<T extends com.rallelin.sangam2017.Exhibitors.SponsorshipFragment> implements ButterKnife.Injector<T> {
    /**
     * Looks up each id in source and casts it to the field's type. findRequiredView fails when an
     * id is absent, so the layout must contain all seven views, and the quoted text names the
     * field in that error.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.txtConName, "field 'txtConName'");
        // castView casts to the declared field type, so txtConName must be a CustomTextView in the
        // layout.
        target.conName = finder.castView(view, R.id.txtConName, "field 'txtConName'");
        view = finder.findRequiredView(source, R.id.txtConAddress, "field 'txtConAddress'");
        target.conAddress = finder.castView(view, R.id.txtConAddress, "field 'txtConAddress'");
        view = finder.findRequiredView(source, R.id.txtConPhone, "field 'txtConPhone'");
        target.conPhone = finder.castView(view, R.id.txtConPhone, "field 'txtConPhone'");
        view = finder.findRequiredView(source, R.id.txtConMobile, "field 'txtConMobile'");
        target.conMobile = finder.castView(view, R.id.txtConMobile, "field 'txtConMobile'");
        view = finder.findRequiredView(source, R.id.txtConEmail, "field 'txtConEmail'");
        target.conEmail = finder.castView(view, R.id.txtConEmail, "field 'txtConEmail'");
        view = finder.findRequiredView(source, R.id.cardDelegateFees, "field 'cardDelegateFees'");
        target.delegateFeesCard = finder.castView(view, R.id.cardDelegateFees, "field 'cardDelegateFees'");
        view = finder.findRequiredView(source, R.id.btnDownloadBooklet, "field 'btnDownloadBooklet'");
        target.downloadBookletButton = finder.castView(view, R.id.btnDownloadBooklet, "field 'btnDownloadBooklet'");
    }

    /**
     * Nulls every field that inject set, so the fragment holds no views once its view is
     * destroyed.
     */
    @Override public void reset(T target) {
        target.conName = null;
        target.conAddress = null;
        target.conPhone = null;
        target.conMobile = null;
        target.conEmail = null;
        target.delegateFeesCard = null;
        target.downloadBookletButton = null;
    }
}
