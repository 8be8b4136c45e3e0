/*
 * Provides a settings screen with four switches, each backed by a boolean in the "OutfitSettings"
 * SharedPreferences file. On start each switch shows its stored value, or a default if none is
 * stored. Each toggle writes the new value right away and confirms it with a toast. The activity
 * only stores these flags, so any code that reads them must use the same file name and keys. The
 * toolbar's up arrow acts as back.
 */
package com.drarodor.outfit;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class SettingsActivity extends AppCompatActivity {
    
    /**
     * Readers of these settings elsewhere must use this exact file name and these key strings, or
     * they will only ever see their own defaults.
     */
    private static final String PREFS_NAME = "OutfitSettings";
    private static final String KEY_NOTIFICATIONS = "notifications_enabled";
    private static final String KEY_DARK_MODE = "dark_mode_enabled";
    private static final String KEY_SOUND_EFFECTS = "sound_effects_enabled";
    private static final String KEY_AUTO_BACKUP = "auto_backup_enabled";
    
    private SharedPreferences sharedPreferences;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        
        // 设置工具栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed as the action bar before getSupportActionBar returns it;
        // the null check covers a layout without one.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("设置");
        }
        
        // 初始化SharedPreferences
        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        
        // 初始化开关
        initSwitches();
    }
    
    private void initSwitches() {
        // 通知开关
        Switch switchNotifications = findViewById(R.id.switch_notifications);
        // Until a switch is first toggled, no value is stored and the default applies:
        // notifications and sound effects default to on, auto backup and dark mode to off.
        boolean notificationsEnabled = sharedPreferences.getBoolean(KEY_NOTIFICATIONS, true);
        // The checked state is set before the listener is attached, so restoring the stored value
        // neither writes it back nor shows a toast.
        switchNotifications.setChecked(notificationsEnabled);
        switchNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the handler never waits on storage.
                sharedPreferences.edit().putBoolean(KEY_NOTIFICATIONS, isChecked).apply();
                Toast.makeText(SettingsActivity.this, 
                    isChecked ? "通知已开启" : "通知已关闭", 
                    Toast.LENGTH_SHORT).show();
            }
        });
        
        // 自动备份开关
        Switch switchAutoBackup = findViewById(R.id.switch_auto_backup);
        boolean autoBackupEnabled = sharedPreferences.getBoolean(KEY_AUTO_BACKUP, false);
        switchAutoBackup.setChecked(autoBackupEnabled);
        switchAutoBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean(KEY_AUTO_BACKUP, isChecked).apply();
                Toast.makeText(SettingsActivity.this, 
                    isChecked ? "自动备份已开启" : "自动备份已关闭", 
                    Toast.LENGTH_SHORT).show();
            }
        });
        
        // 深色模式开关
        Switch switchDarkMode = findViewById(R.id.switch_dark_mode);
        boolean darkModeEnabled = sharedPreferences.getBoolean(KEY_DARK_MODE, false);
        switchDarkMode.setChecked(darkModeEnabled);
        switchDarkMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean(KEY_DARK_MODE, isChecked).apply();
                Toast.makeText(SettingsActivity.this, 
                    isChecked ? "深色模式已开启" : "深色模式已关闭", 
                    Toast.LENGTH_SHORT).show();
            }
        });
        
        // 音效开关
        Switch switchSoundEffects = findViewById(R.id.switch_sound_effects);
        boolean soundEffectsEnabled = sharedPreferences.getBoolean(KEY_SOUND_EFFECTS, true);
        switchSoundEffects.setChecked(soundEffectsEnabled);
        switchSoundEffects.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean(KEY_SOUND_EFFECTS, isChecked).apply();
                Toast.makeText(SettingsActivity.this, 
                    isChecked ? "音效已开启" : "音效已关闭", 
                    Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow simply runs the back action, finishing this screen as the back key would.
        onBackPressed();
        return true;
    }
}
