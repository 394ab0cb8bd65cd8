/*
 * Stand-in for the video meeting SDK (not served): the state of a call to another party.
 */
package com.cloudroom.cloudroomvideosdk.model;

public enum INVITE_STATUS {
    INVITE_ACCEPTED
}
