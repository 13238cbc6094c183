package com.wellaren.activity.forum;

import android.app.Activity;

/** A forum screen that this app declares and labels; its content is not part of this project. */
public class ForumProfileActivity extends Activity {
}
