package com.dradero.beldatix;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's Unity activity base; its Unity player is UnityPlayerActivity's mUnityPlayer.
 */
public class UnityActivity extends UnityPlayerActivity {
}
