package com.pelneno.mcmlite;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would, under Robolectric: starts activities as the app starts them,
 * keeps their stack, types, clicks and goes back, and lets the main looper run in step with the
 * clock while the backend stand-in answers. Used by the tests and by {@link StartApp}.
 */
public class AppDriver {

    private static Application device;
    // Screen-sized: with native graphics a view outside the canvas is skipped, and its scroll (a drawer's) stays.
    private final Canvas frame = new Canvas(Bitmap.createBitmap(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels,
            RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ALPHA_8));
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> external = new ArrayList<>();
    private final boolean print;
    private String lastScreen = "";

    private AppDriver(boolean print) {
        this.print = print;
    }

    /** Starts the manifest's launcher activity, with the backend stand-in. */
    public static AppDriver launch(boolean print) {
        installProviders();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        AppDriver driver = new AppDriver(print);
        driver.open(main.setClassName(app, launcher.activityInfo.name));
        return driver;
    }

    /**
     * The backend stand-in. For each test's new application: a device with nothing stored (Paper
     * keeps its books across tests), and the stand-in back at its data file's state.
     */
    public static Backend backend() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != device) {
            device = app;
            Paper.book().destroy();
            StandIn.start();
            // Requests an earlier test left in flight would answer into this one's screens.
            NetworkRequest left = ReflectionHelpers.getStaticField(NetworkRequest.class, "instance");
            if (left != null) ReflectionHelpers.<RequestQueue>getField(left, "requestQueue").cancelAll(request -> true);
        }
        return Backend.start();
    }

    /** What the system does when the app's process starts, and Robolectric leaves out. */
    private static void installProviders() {
        backend();
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in on the sign-in screen, which the app shows after the splash when no session is stored. */
    public AppDriver signIn(String email, String password) {
        waitFor(() -> find("btn_sign_in") != null);
        type("et_email", email).type("et_password", password).click("btn_sign_in");
        return waitFor(() -> !current().getClass().getSimpleName().equals("LoginActivity"));
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Intents for other apps (share sheet, pickers, browser), in the order they were sent. */
    public List<Intent> external() {
        return external;
    }

    // ---- input

    public AppDriver type(String id, String text) {
        ((EditText) view(id)).setText(text);
        return this;
    }

    /** Clicks the view with this id name, or else the view showing exactly this text. */
    public AppDriver click(String idOrText) {
        View v = view(idOrText);
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int position = list.getPositionForView(p);
                if (p.hasOnClickListeners() || list.getOnItemClickListener() == null) {
                    p.performClick();
                } else {
                    list.performItemClick(p, position, list.getItemIdAtPosition(position));
                }
                return this;
            }
            if (p.hasOnClickListeners() || p instanceof CompoundButton && p.isClickable()) {
                p.performClick();
                return this;
            }
        }
        v.performClick();
        return this;
    }

    /** Chooses the item of a spinner (or any AdapterView) whose text is shown. */
    public AppDriver select(String id, String itemText) {
        View v = view(id);
        while (!(v instanceof AdapterView)) v = (View) v.getParent();
        AdapterView<?> list = (AdapterView<?>) v;
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).contains(itemText) || textOfItem(list, i).contains(itemText)) {
                // The one-argument form, as Robolectric shadows it, tells the listener twice.
                if (list instanceof android.widget.AbsSpinner) ((android.widget.AbsSpinner) list).setSelection(i, false);
                else list.setSelection(i);
                // The listener hears of it on the next layout.
                tick();
                tick();
                return this;
            }
        }
        throw new AssertionError("No item " + itemText + " in " + id);
    }

    private static String textOfItem(AdapterView<?> list, int i) {
        View row = ((android.widget.Adapter) list.getAdapter()).getView(i, null, list);
        return rowText(row).trim();
    }

    /** Presses Back the given number of times, one right after another. */
    public AppDriver back(int times) {
        for (int i = 0; i < times; i++) {
            Dialog dialog = topDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.onBackPressed();
            } else {
                current().onBackPressed();
            }
            idle();
        }
        return this;
    }

    /** Back, once the screen's loader is gone: a loader takes no back press. */
    public AppDriver backWhenLoaded() {
        return waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)).back(1);
    }

    /** Takes the device off the network (null) or puts this network back; returns the one it had. */
    public static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    // ---- looking

    /** The view with this id name or text, once it shows (a drawer or page may still be moving in). */
    public View view(String idOrText) {
        waitFor(() -> find(idOrText) != null);
        return find(idOrText);
    }

    /** The shown list with this id name (of a pager's pages, the one on screen), or null. */
    public RecyclerView list(String id) {
        return list(current().getWindow().getDecorView(), current().getResources().getIdentifier(id, "id", current().getPackageName()));
    }

    private static RecyclerView list(View v, int id) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return null;
        if (v.getId() == id) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** The item count of the shown list with this id name, or -1 when none shows. */
    public int count(String id) {
        RecyclerView list = list(id);
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The view with this id name (dialogs first), or the one showing exactly this text. */
    public View find(String idOrText) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idOrText, "id", RuntimeEnvironment.getApplication().getPackageName());
        for (View root : roots()) {
            View v = id != 0 ? shown(root.findViewById(id)) : null;
            if (v == null) v = withText(root, idOrText);
            if (v != null) return v;
        }
        return null;
    }

    private static View shown(View v) {
        return v != null && onScreen(v) ? v : null;
    }

    /** Shown, and not beside the window (as a pager's other pages are). */
    private static boolean onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        int width = v.getRootView().getWidth();
        return v.isShown() && (width == 0 || (at[0] < width && at[0] + v.getWidth() > 0));
    }

    private static View withText(View v, String text) {
        if (!onScreen(v)) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof EditText && text.equals(String.valueOf(hint((EditText) v)))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Top first: showing dialogs, then the current activity's window. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (onScreen(dialogs.get(i)) && dialogs.get(i).getWindow() != null) roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        if (current() != null) roots.add(current().getWindow().getDecorView());
        return roots;
    }

    private static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (onScreen(dialogs.get(i))) return dialogs.get(i);
        }
        return null;
    }

    /** A finished activity's dialog leaves the screen with its window, as on a device. */
    private static boolean onScreen(Dialog dialog) {
        Context owner = dialog.getContext();
        while (!(owner instanceof Activity) && owner instanceof ContextWrapper) owner = ((ContextWrapper) owner).getBaseContext();
        return dialog.isShowing() && !(owner instanceof Activity && (((Activity) owner).isFinishing() || ((Activity) owner).isDestroyed()));
    }

    /** The visible texts of the current screen, dialogs first, one per line. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (View root : roots()) texts(root, out);
        return out.toString();
    }

    public boolean shows(String text) {
        return screen().contains(text);
    }

    private static StringBuilder texts(View v, StringBuilder out) {
        if (v instanceof WebView && v.isShown() && Shadow.extract(v) instanceof Browser) out.append(((Browser) Shadow.extract(v)).text());
        if (!onScreen(v)) return out;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString().trim();
            if (text.isEmpty() && v instanceof EditText && hint((EditText) v) != null) text = "[" + hint((EditText) v) + "]";
            if (v instanceof CompoundButton) text = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text;
            if (!text.isEmpty()) out.append(text).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    // ---- time

    /** Runs what the main looper holds now, and follows the activities started or finished. */
    public AppDriver idle() {
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        return this;
    }

    /** Lets the app run, the clock with it, until the condition holds (or fails after 20 s). */
    public AppDriver waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out on " + current() + ":\n" + screen());
            tick();
        }
        return this;
    }

    public AppDriver waitForText(String text) {
        return waitFor(() -> shows(text));
    }

    public AppDriver waitFor(Class<? extends Activity> activity) {
        return waitFor(() -> activity.isInstance(current()));
    }

    /** Lets the app run until its screen has not changed for the given time. */
    public AppDriver settle(long quietMillis) {
        long end = System.currentTimeMillis() + 30000;
        String last = null;
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            tick();
            String now = current() + "\n" + screen();
            if (!now.equals(last)) {
                last = now;
                since = System.currentTimeMillis();
                report();
            } else if (System.currentTimeMillis() - since >= quietMillis) {
                break;
            }
        }
        return this;
    }

    private void tick() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        follow();
        // Draws a frame, as the screen would: pagers and drawers move on only while drawn.
        for (View root : roots()) root.draw(frame);
    }

    /** Prints the screen's texts (and toasts) whenever they change, when printing. */
    private void report() {
        if (!print || current() == null) return;
        String text = "== " + current().getClass().getSimpleName() + " ==\n" + screen();
        if (ShadowToast.getLatestToast() != null) {
            text += "(toast) " + ShadowToast.getTextOfLatestToast() + "\n";
        }
        if (!text.equals(lastScreen)) System.out.print(text);
        lastScreen = text;
    }

    // ---- activities

    private void open(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (type.isInstance(stack.get(i).get())) {
                    while (stack.size() > i) close(stack.remove(stack.size() - 1));
                    break;
                }
            }
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    private static void close(ActivityController<? extends Activity> controller) {
        controller.pause().stop().destroy();
    }

    /** Opens what the app started, closes what it finished, and resumes what comes back on top. */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        for (boolean changed = true; changed; ) {
            changed = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                changed = true;
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    boolean affinity = !stack.isEmpty() && current().isFinishing()
                            && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
                    if (affinity) while (stack.size() > 0) close(stack.remove(stack.size() - 1));
                    open(next);
                } else {
                    external.add(next);
                    if (print) System.out.println("-> to another app: " + next);
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    close(stack.remove(i));
                    changed = true;
                    if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
    }

    // ---- picture

    /** Saves a PNG of the current screen, with any dialog drawn over it in the middle. */
    public void screenshot(File file) throws Exception {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = topDialog();
        if (dialog != null && dialog.getWindow() != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The bytes of the stream last sent to another app (through the share sheet too). */
    public byte[] shared() throws Exception {
        Intent send = external.get(external.size() - 1);
        if (Intent.ACTION_CHOOSER.equals(send.getAction())) send = send.getParcelableExtra(Intent.EXTRA_INTENT);
        // Left open: Robolectric closes a ParcelFileDescriptor by reflection into java.io, which the test JVM does not open.
        return RuntimeEnvironment.getApplication().getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)).readAllBytes();
    }

    // ---- web pages

    /** Follows the link with this text on the screen's web page, or goes to this URL, as a WebView hands it to its client. */
    public AppDriver web(String linkOrUrl) {
        WebView web = webView(current().getWindow().getDecorView());
        Matcher link = Pattern.compile("href=\"([^\"]*)\">" + Pattern.quote(linkOrUrl) + "</a>").matcher(((Browser) Shadow.extract(web)).page);
        String url = link.find() ? link.group(1).replace("&amp;", "&") : linkOrUrl;
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
        return idle();
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A WebView that posts a form to the stand-in and keeps the page (Robolectric's loads nothing); robolectric.properties turns it on. */
    @Implements(WebView.class)
    public static class Browser extends ShadowWebView {
        private String page = "";

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setDoOutput(true);
                c.getOutputStream().write(postData);
                page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                page = e.toString();
            }
            performSuccessfulPageLoadClientCallbacks();
            loadUrl(url);
        }

        String text() {
            return page.replaceAll("(?s).*<body[^>]*>|<[^>]+>", "\n").replaceAll("\n+", "\n").replaceFirst("^\n", "");
        }
    }

    /** The address a web view of the current screen last loaded (the host draws no web page). */
    public String loadedUrl(String id) {
        int res = RuntimeEnvironment.getApplication().getResources().getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName());
        waitFor(() -> current().findViewById(res) != null);
        return shadowOf((android.webkit.WebView) current().findViewById(res)).getLastLoadedUrl();
    }

    /** Grants a permission, as the user allowing it in the system's dialog. */
    public AppDriver allow(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        return this;
    }

    /** Answers the picker the app opened last with this file, as the user choosing it there. */
    public AppDriver pick(File file) {
        shadowOf(current()).receiveResult(external.get(external.size() - 1), Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(file)));
        return idle();
    }

    /** A field's hint, which a TextInputLayout around it takes over and shows itself. */
    private static CharSequence hint(EditText field) {
        for (android.view.ViewParent p = field.getParent(); p != null; p = p.getParent()) {
            if (p instanceof com.google.android.material.textfield.TextInputLayout) return ((com.google.android.material.textfield.TextInputLayout) p).getHint();
        }
        return field.getHint();
    }

    /** The texts of a list row, which is not on the screen while the list is closed. */
    private static String rowText(View v) {
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + " " : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.append(rowText(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    // ---- lists (added for the merchant browsing jobs)

    /** Scrolls the list with this id name to its last item, as a swipe to its end would. */
    public AppDriver scroll(String id) {
        RecyclerView list = (RecyclerView) view(id);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return idle();
    }

    /** Taps the view with this id name or text where a finger would: its nearest clickable self or parent (a tab has no click listener). */
    public AppDriver tap(String idOrText) {
        View v = view(idOrText);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        return idle();
    }

    /** Long-presses the view with this id name or text, or the nearest parent that takes a long press. */
    public AppDriver longClick(String idOrText) {
        View v = view(idOrText);
        while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performLongClick();
        return idle();
    }

    /** The list row that shows this text. */
    public View row(String rowText) {
        View row = view(rowText);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** Clicks the view with this id name or text inside the list row that shows rowText. */
    public AppDriver clickIn(String rowText, String idOrText) {
        View row = row(rowText);
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idOrText, "id", RuntimeEnvironment.getApplication().getPackageName());
        View v = id != 0 ? row.findViewById(id) : withText(row, idOrText);
        if (v == null) throw new AssertionError("No " + idOrText + " in the row of " + rowText);
        v.performClick();
        return idle();
    }

    /** Types into the autocomplete box with this id name and taps its first suggestion, as a finger would. */
    public AppDriver suggest(String id, String text) {
        android.widget.AutoCompleteTextView box = (android.widget.AutoCompleteTextView) view(id);
        box.setText(text);
        waitFor(() -> box.getAdapter().getCount() > 0);
        box.showDropDown();
        idle();
        try {
            java.lang.reflect.Field popup = android.widget.AutoCompleteTextView.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ((android.widget.ListPopupWindow) popup.get(box)).performItemClick(0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return idle();
    }

    /** Pulls the swipe-to-refresh layout with this id name down, as a finger would: its refresh listener runs. */
    public AppDriver pull(String id) {
        try {
            java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(view(id))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return idle();
    }
}
