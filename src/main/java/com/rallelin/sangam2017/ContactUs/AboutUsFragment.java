package com.rallelin.sangam2017.ContactUs;

import com.rallelin.sangam2017.Exhibitors.SponsorshipFragment;

/**
 * "Contact Us": the contact screen with the sponsorship booklet.
 */
public class AboutUsFragment extends SponsorshipFragment {
}
