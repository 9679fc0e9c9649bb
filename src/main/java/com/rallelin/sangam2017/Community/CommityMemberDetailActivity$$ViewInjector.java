/*
 * Binds the detail activity's view fields to views in its layout by resource id, and clears those
 * fields again. inject looks up each id through the supplied Finder on the source object, casting
 * where the field type needs it. reset sets the same fields to null. The activity calls
 * ButterKnife.inject(this) in onCreate right after setContentView, so these fields are set before
 * any other setup reads them.
 */
package com.rallelin.sangam2017.Community;

import butterknife.ButterKnife;

import com.rallelin.sangam2017.R;

/**
 * The bound on T lets inject write the activity's fields directly, so those fields cannot be
 * private.
 */
public class CommityMemberDetailActivity$$ViewInjector<T extends CommityMemberDetailActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when the id is missing from the layout, and the trailing string
        // names the field in that error message.
        target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        // speakerProfileView and bottomView are declared as plain View, so no cast is applied.
        target.speakerProfileView = finder.findRequiredView(source, R.id.viewSpeakerProfile, "field 'viewSpeakerProfile'");
        target.bottomView = finder.findRequiredView(source, R.id.bottomView, "field 'bottomView'");
        target.memberImage = finder.castView(finder.findRequiredView(source, R.id.imgCommitteeMember, "field 'imgCommitteeMember'"), R.id.imgCommitteeMember, "field 'imgCommitteeMember'");
        target.nameText = finder.castView(finder.findRequiredView(source, R.id.txtMemberName, "field 'txtMemberName'"), R.id.txtMemberName, "field 'txtMemberName'");
        target.designationText = finder.castView(finder.findRequiredView(source, R.id.txtMemberDesignation, "field 'txtMemberDesignation'"), R.id.txtMemberDesignation, "field 'txtMemberDesignation'");
        target.mobileText = finder.castView(finder.findRequiredView(source, R.id.txtMemberMobile, "field 'txtMemberMobile'"), R.id.txtMemberMobile, "field 'txtMemberMobile'");
        target.emailText = finder.castView(finder.findRequiredView(source, R.id.txtMemberEmail, "field 'txtMemberEmail'"), R.id.txtMemberEmail, "field 'txtMemberEmail'");
        target.facebookIcon = finder.castView(finder.findRequiredView(source, R.id.imageViewFaceBook, "field 'imageViewFaceBook'"), R.id.imageViewFaceBook, "field 'imageViewFaceBook'");
        target.twitterIcon = finder.castView(finder.findRequiredView(source, R.id.imageViewTwiter, "field 'imageViewTwiter'"), R.id.imageViewTwiter, "field 'imageViewTwiter'");
        target.linkedInIcon = finder.castView(finder.findRequiredView(source, R.id.imageViewLinkedIn, "field 'imageViewLinkedIn'"), R.id.imageViewLinkedIn, "field 'imageViewLinkedIn'");
        target.googleIcon = finder.castView(finder.findRequiredView(source, R.id.imageViewGoogle, "field 'imageViewGoogle'"), R.id.imageViewGoogle, "field 'imageViewGoogle'");
        target.socialCard = finder.castView(finder.findRequiredView(source, R.id.cardViewSpeakerSocial, "field 'cardViewSpeakerSocial'"), R.id.cardViewSpeakerSocial, "field 'cardViewSpeakerSocial'");
        target.placeOfWorkText = finder.castView(finder.findRequiredView(source, R.id.txtPlaceWork, "field 'txtPlaceWork'"), R.id.txtPlaceWork, "field 'txtPlaceWork'");
        // placeInfoCard is typed as CardView, so the view behind linLayPlaceInfo must be a
        // CardView for the cast to succeed despite its name.
        target.placeInfoCard = finder.castView(finder.findRequiredView(source, R.id.linLayPlaceInfo, "field 'linLayPlaceInfo'"), R.id.linLayPlaceInfo, "field 'linLayPlaceInfo'");
        target.areaOfInterestText = finder.castView(finder.findRequiredView(source, R.id.txtAreaInterest, "field 'txtAreaInterest'"), R.id.txtAreaInterest, "field 'txtAreaInterest'");
        target.areasInfoCard = finder.castView(finder.findRequiredView(source, R.id.linLayAreasInfo, "field 'linLayAreasInfo'"), R.id.linLayAreasInfo, "field 'linLayAreasInfo'");
        target.mobileLayout = finder.castView(finder.findRequiredView(source, R.id.mobileLayout, "field 'mobileLayout'"), R.id.mobileLayout, "field 'mobileLayout'");
        target.emailLayout = finder.castView(finder.findRequiredView(source, R.id.emailLayout, "field 'emailLayout'"), R.id.emailLayout, "field 'emailLayout'");
    }

    @Override
    public void reset(T target) {
        target.toolbar = null;
        target.speakerProfileView = null;
        target.bottomView = null;
        target.memberImage = null;
        target.nameText = null;
        target.designationText = null;
        target.mobileText = null;
        target.emailText = null;
        target.facebookIcon = null;
        target.twitterIcon = null;
        target.linkedInIcon = null;
        target.googleIcon = null;
        target.socialCard = null;
        target.placeOfWorkText = null;
        target.placeInfoCard = null;
        target.areaOfInterestText = null;
        target.areasInfoCard = null;
        target.mobileLayout = null;
        target.emailLayout = null;
    }
}
