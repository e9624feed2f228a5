/*
 * Shows one slide of a permission onboarding pager. The slide's title, description, image and
 * background are picked by its index into four parallel seven-entry arrays. Tapping the image or
 * link runs the slide's action: a location or phone-state request through EasyPermissions, an
 * overlay request, or opening a vendor settings screen, with flags written to preferences. The
 * application object carries a pending action code between slides: setMenuVisibility runs the code
 * read in onCreate and stores the current slide's code, and onDestroy clears it. Permission
 * results come back through onRequestPermissionsResult into the EasyPermissions callbacks, which
 * log them, and overlay results arrive in onActivityResult.
 */
package app.permissions;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import easy.to.read.bible.with.audio.BibleApplication;
import easy.to.read.bible.with.audio.R;
import easy.to.read.bible.with.audio.dzrmtacnq.AnalyticsTracker;
import easy.to.read.bible.with.audio.dzrmtacnq.AppHelper;

import pub.devrel.easypermissions.EasyPermissions;

import java.lang.ref.WeakReference;
import java.util.List;

public class PermissionSlideFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Each title id also serves as the action code. runSliderAction, requestPermissionAction and
     * setMenuVisibility compare against these same ids, so the first and last entries match no
     * action.
     */
    private static final int[] titleIds = new int[]{
            R.string.hmdifuWhate,
            R.string.ajoshuGeshur,
            R.string.bcaesarAmmon,
            R.string.nnudsqDesign,
            R.string.wloverFhxti,
            R.string.pijsvEjkv,
            R.string.hcurvedTrader
    };

    /**
     * Indexed in step with titleIds by onViewCreated, so all four arrays must keep the same
     * length. The fifth and sixth slides share one description string.
     */
    private static final int[] descriptionIds = new int[]{
            R.string.afojhtPreach,
            R.string.trecahVkzxf,
            R.string.wymntqModsw,
            R.string.pomriRtuec,
            R.string.lqgyStiff,
            R.string.lqgyStiff,
            R.string.lseenAttempt
    };

    private static final int[] imageIds = new int[]{
            R.drawable.daughte_abraham,
            R.drawable.restin_trouble,
            R.drawable.thousa_cypress,
            R.drawable.priest_preac,
            R.drawable.droppin_israel,
            R.drawable.befor_samuel,
            R.drawable.punishm_witho
    };

    /**
     * Every slide gets the same background drawable, looked up by index like the other arrays.
     */
    private static final int[] backgroundIds = new int[]{
            R.drawable.bjmuc_destr,
            R.drawable.bjmuc_destr,
            R.drawable.bjmuc_destr,
            R.drawable.bjmuc_destr,
            R.drawable.bjmuc_destr,
            R.drawable.bjmuc_destr,
            R.drawable.bjmuc_destr
    };

    /**
     * Index into all four arrays, read from the "slider-position" argument. It stays 0, the first
     * slide, when no arguments are set.
     */
    private int sliderPosition;
    private Context context;
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;
    private SharedPreferences prefs;
    private final AppHelper appConfig = AppHelper.INSTANCE;
    /**
     * Title id of the action queued by an earlier slide, or 0 for none. It is copied from the
     * application in onCreate and reset in onDestroy.
     */
    private int pendingAction = 0;
    /**
     * Read from preferences in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;
    /**
     * Used only to remove pendingTask, in runSliderAction, onPause and onDestroy.
     */
    private final WeakHandler handler = new WeakHandler(this);
    private Runnable pendingTask;

    private static class WeakHandler extends Handler {
        public WeakHandler(PermissionSlideFragment fragment) {
            WeakReference<PermissionSlideFragment> reference = new WeakReference<>(fragment);
        }
    }

    /**
     * Runs the queued action. Codes with no branch, including 0, do nothing.
     */
    private void requestPermissionAction(int action) {
        // Same branches as runSliderAction, but chosen by action code instead of slide position,
        // and the overlay branch logs nothing.
        if (action == R.string.ajoshuGeshur) {
            requestLocationPermission();
        } else if (action == R.string.bcaesarAmmon) {
            requestPhoneStatePermission();
        } else if (action == R.string.nnudsqDesign) {
            appConfig.requestOverlayPermission(context, this);
        } else if (action == R.string.wloverFhxti) {
            // Opens the first vendor auto-start screen that exists on this device
            for (Intent intent : appConfig.autoStartIntents) {
                // resolveActivity returns null when no installed activity can take the intent, so
                // intents for screens this device lacks are skipped.
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null) {
                    startActivity(intent);
                    if (prefs != null) {
                        // The flag is written to both the helper's preference store and the
                        // default shared preferences, and the same pair is written in
                        // runSliderAction.
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (action == R.string.pijsvEjkv) {
            // Names the settings activity by explicit component and passes this app's package name
            // so the screen opens on this app's entry.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    /**
     * Position and count go into a bundle handed to setArguments. onCreate reads them back through getArguments() under the
     * same keys.
     */
    public static PermissionSlideFragment newInstance(int position, int quantity) {
        PermissionSlideFragment fragment = new PermissionSlideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("slider-position", position);
        bundle.putInt("slider-quantity", quantity);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * When coarse location is already held nothing is requested, so no grant or denial callback or
     * log follows.
     */
    private void requestLocationPermission() {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Request code 25 ties the result to the "Location" branches below.
            EasyPermissions.requestPermissions(appConfig.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
        }
    }

    /**
     * Like the location request, this is skipped entirely when phone state access is already held.
     */
    private void requestPhoneStatePermission() {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            // Request code 35 ties the result to the "State" branches in onPermissionsGranted and onPermissionsDenied.
            EasyPermissions.requestPermissions(appConfig.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
        }
    }

    /**
     * Has to run before onViewCreated, because it sets context and sliderPosition, which the view
     * binding and click handlers read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        if (context != null) {
            prefs = appConfig.getPreferences(context);
            // fontSize stays 0 when getContext() returns null.
            fontSize = prefs.getInt("fontSize", 0);
        }
        // Read once here; setMenuVisibility runs this stored value, not a fresh read.
        pendingAction = ((BibleApplication) requireActivity().getApplication()).getPendingAction();
        if (getArguments() != null) {
            sliderPosition = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    /**
     * Only inflates the slide. Text, image and listeners are set in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.burnin_cattle, container, false);
    }

    /**
     * Resets the queued action here and in the application, so a later slide reads 0 unless
     * another slide stores a code after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }

        pendingAction = 0;
        ((BibleApplication) requireActivity().getApplication()).setPendingAction(0);
    }

    /**
     * FragmentPagerAdapter calls this with true when the page becomes current. A slide past the
     * first then runs the action in pendingAction and stores its own title id as the next queued
     * action. Trace: on slide 2 (bcaesarAmmon) with pendingAction set to ajoshuGeshur, the
     * location request runs and bcaesarAmmon is stored. The last slide matches no branch and
     * leaves the stored code unchanged.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            // Position 0 neither runs nor stores an action, even when visible.
            if (sliderPosition > 0) {
                requestPermissionAction(pendingAction);
                if (titleIds[sliderPosition] == R.string.ajoshuGeshur) {
                    ((BibleApplication) requireActivity().getApplication()).setPendingAction(R.string.ajoshuGeshur);
                } else if (titleIds[sliderPosition] == R.string.bcaesarAmmon) {
                    ((BibleApplication) requireActivity().getApplication()).setPendingAction(R.string.bcaesarAmmon);
                } else if (titleIds[sliderPosition] == R.string.nnudsqDesign) {
                    ((BibleApplication) requireActivity().getApplication()).setPendingAction(R.string.nnudsqDesign);
                } else if (titleIds[sliderPosition] == R.string.wloverFhxti) {
                    ((BibleApplication) requireActivity().getApplication()).setPendingAction(R.string.wloverFhxti);
                } else if (titleIds[sliderPosition] == R.string.pijsvEjkv) {
                    ((BibleApplication) requireActivity().getApplication()).setPendingAction(R.string.pijsvEjkv);
                }

            }
        }
    }

    /**
     * Removes any queued task so it cannot run while the page is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
    }

    /**
     * The scale is built as text. A fontSize of 2 gives "1.2f", parsed as 1.2; 0 gives 1.0; 15
     * gives 1.15, so two-digit values count as hundredths. Float.parseFloat accepts the trailing
     * f.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (context != null) {
            String scale = "1." + fontSize + "f";
            appConfig.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(scale));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One sliderPosition indexes all four arrays, so it must lie between 0 and 6.
        view.setBackground(ContextCompat.getDrawable(context, backgroundIds[sliderPosition]));

        final TextView titleView = view.findViewById(R.id.xburningSybgz);
        TextView descriptionView = view.findViewById(R.id.description);
        final ImageView imageView = view.findViewById(R.id.fpeacocJdhz);
        titleView.setText(titleIds[sliderPosition]);
        descriptionView.setText(descriptionIds[sliderPosition]);
        imageView.setImageResource(imageIds[sliderPosition]);

        // The link view is optional in the layout. When present, it is hidden on the first slide
        // and relabelled on the last, and its label decides what a tap does.
        final TextView linkView = view.findViewById(R.id.maristoIdvob);
        if (linkView != null) {
            if (titleIds[sliderPosition] == R.string.hmdifuWhate) {
                linkView.setVisibility(View.GONE);
            } else if (titleIds[sliderPosition] == R.string.hcurvedTrader) {
                linkView.setText(getString(R.string.zkeyhwClearl));
            }
        }
        if (linkView != null) {
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a link showing the zkeyhwClearl label, as set on the last slide, opens
                    // the dialog. Any other label runs the slide's action, as an image tap does.
                    if (linkView.getText().toString().contentEquals(context.getText(R.string.zkeyhwClearl))) {
                        // Back and outside taps cannot dismiss the dialog. Only the positive
                        // button stores "neverPermissions" and logs, and the negative button just
                        // closes it.
                        new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                                .setTitle(context.getString(R.string.pyatAramaea))
                                .setMessage(context.getString(R.string.uburstinFutur))
                                .setCancelable(false)
                                .setPositiveButton(context.getString(R.string.dthirteAnyon),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (prefs != null) {
                                                    prefs.edit().putBoolean("neverPermissions", true).apply();
                                                }
                                                logger.logEvent(context, "Intro", "Click", "Never permissions");
                                            }
                                        }
                                )
                                .setNegativeButton(context.getString(R.string.cworkeSamue), null)
                                .show();
                    } else {
                        runSliderAction(sliderPosition);
                    }
                }
            });
        }

        // An image tap always runs the slide's action directly, with no dialog.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runSliderAction(sliderPosition);
            }
        });
    }

    /**
     * Chooses the action by the title at the given position and indexes titleIds directly, so the
     * position must be between 0 and 6. The first and last positions match no branch and do
     * nothing. The overlay branch logs a grant only when the helper's call returns true.
     */
    public void runSliderAction(int position) {
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }

        if (titleIds[position] == R.string.ajoshuGeshur) {
            requestLocationPermission();
        } else if (titleIds[position] == R.string.bcaesarAmmon) {
            requestPhoneStatePermission();
        } else if (titleIds[position] == R.string.nnudsqDesign) {
            if (appConfig.requestOverlayPermission(context, this)) {
                logger.logEvent(context, "Permission", "Overlay", "Granted");
            }
        } else if (titleIds[position] == R.string.wloverFhxti) {
            // Tries the auto-start intents in order and launches only the first one that resolves.
            // If none resolves, nothing is started or stored.
            for (Intent intent : appConfig.autoStartIntents) {
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null) {
                    startActivity(intent);
                    if (prefs != null) {
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (titleIds[position] == R.string.pijsvEjkv) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Code 25 comes from requestLocationPermission and 35 from requestPhoneStatePermission;
        // other codes are ignored.
        if (requestCode == 25) {
            logger.logEvent(context, "Permission", "Location", "Granted");
        } else if (requestCode == 35) {
            logger.logEvent(context, "Permission", "State", "Granted");
        }
    }

    /**
     * Only codes 25 and 35 are logged, but the toast is shown for every denied request code.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 25) {
            logger.logEvent(context, "Permission", "Location", "Denied");
        } else if (requestCode == 35) {
            logger.logEvent(context, "Permission", "State", "Denied");
        }

        Toast.makeText(context, String.valueOf(getResources().getText(R.string.vmahliBasin)), Toast.LENGTH_LONG).show();
    }

    /**
     * Passes the raw result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this fragment. Without this line neither callback would fire.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Runs for any request code. On API 23 (M) and above it checks overlay permission and shows
     * the same toast as a denial when it is still missing. Below API 23 nothing happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.vmahliBasin)), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

}
