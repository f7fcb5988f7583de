package com.braveto.w22.fragment.wecare;

/**
 * Tells the We-Care page whether the user may follow more people, which enables or disables its
 * add button.
 */
public interface WeCareStatusListener {

    /** Following more people is possible, e.g. the list became empty. */
    void moreFriendsFollowing();

    /** No more people can be followed. */
    void noMoreFriendsFollowing();
}
