package com.quaberix.baselibrary.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the library's list screens (FilesActivity): a screen with the app theme's title bar.
 */
public class BaseActivityWithTitle extends AppCompatActivity {
}
