package com.dramelor.section.channel.activity;

import android.os.Bundle;

/**
 * Exhibitor sign-up (参展商报名) for the exhibition in the "id" extra: the visitor form, sent with
 * type "2", the type the enroll check of ChannelExhibitionDetailActivity uses for exhibitors.
 */
public class BusinessEnrollActivity extends AudienceEnrollActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enrollType = "2";
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Exhibitor registration");
        }
    }
}
