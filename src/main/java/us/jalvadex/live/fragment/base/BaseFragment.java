package us.jalvadex.live.fragment.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IntDef;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.squareup.leakcanary.RefWatcher;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;

import us.jalvadex.live.AppApplication;
import us.jalvadex.live.R;
import us.jalvadex.live.activity.base.BaseActivity;
import us.jalvadex.live.foundation.permission.PermissionUtils;
import us.jalvadex.live.utils.DialogUtils;
import us.jalvadex.live.utils.NaviUtil;

/**
 * 전체 Fragment의 기본 동작을 정의한다.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Page-level requests block the whole fragment behind the permission view. Event-level
     * requests guard a single action and are not handled here.
     */
    private static final int PERMISSION_REQUEST_CODE_PAGE_LEVEL = 80;
    private static final int PERMISSION_REQUEST_CODE_EVENT_LEVEL = 81;

    protected static final int VIEW_MODE_LOADING = 2;         // Loading중 View
    protected static final int VIEW_MODE_PERMISSION = 3;      // 권한이 없는 View
    protected static final int VIEW_MODE_CONTENT = 4;         // Content View
    protected static final int VIEW_MODE_ERROR = 5;           // Error 중 View
    protected static final int VIEW_MODE_EMPTY = 6;           // Empty 중 View

    /**
     * Starts at 0, which is not a ViewMode, so updateActiveStatus does nothing until one of the
     * show methods sets a mode.
     */
    @ViewMode
    private int mCurrentViewMode;

    private FrameLayout mContentContainer;
    private View mContentView;

    /*
     * 상태 View
     */
    private View mLoadingView;
    private View mPermissionView;
    private View mErrorView;
    private View mEmptyView;

    private ArrayList<String> permissionsForPageBlock = new ArrayList<>();

    // Event permissions asked for once already from this fragment.
    private ArrayList<String> mRequestedEventPermissions = new ArrayList<>();

    /**
     * Set just before leaving for the settings screen or a permission request, so that returning
     * re-checks the page permissions.
     */
    private boolean mIsResumeFromPermissionPageLevel = false;        // 권한페이지를 활성화 후 App으로 돌아왔는지..
                                                                    // 이 값은 App Permssion 활성화를 해제하고, 다시 App으로 돌아오면, Activity의 onResume이 호출되지 않는 부분을 핸들링하기 위한 값임.
    private boolean mIsVisible = true;                              // 화면에 출력되고 있는지..

    private boolean mIsStop = true;                                 // onStart와 onStop으로 활성화 상태를 추적하기 위한 값.

    private boolean mIsActive = false;                              // 현재 화면에 Fragment가 Active 되었는지 상태값. 이 상태값은 onBecomeActive와 onBecomeInActive 함수를 호출하는데 사용된다.


    protected boolean mIsContentViewCreated = false; // Content View생성 여부


    /**
     * View Mode
     */
    @IntDef({VIEW_MODE_LOADING, VIEW_MODE_PERMISSION, VIEW_MODE_CONTENT, VIEW_MODE_ERROR, VIEW_MODE_EMPTY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewMode {
    }


    protected int onGetContainerLayout() {
        return R.layout.fragment_base;
    }

    protected boolean useFabButton() {
        return false;
    }

    /**
     * Throws ClassCastException if the host is not a BaseActivity. Returns null once detached.
     */
    protected BaseActivity getSupportActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // R.layout.fragment_base에 정의된 contentContainer는 FrameLayout임.
        View view = inflater.inflate(onGetContainerLayout(), container, false);
        // The container layout must hold a FrameLayout with id contentContainer, or this cast
        // fails.
        mContentContainer = (FrameLayout) view.findViewById(R.id.contentContainer);
        return view;
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Content View가 생성되지 않은 상태로 초기화
        mIsContentViewCreated = false;
        mContentView = null;

        // Null means the fragment needs no page-level permissions.
        if (onGetPermissions() != null) {
            permissionsForPageBlock.addAll(Arrays.asList(onGetPermissions()));
        }

        // View의 요구사항을 체크한다. (No Permission, Content View, Error View, Empty View)
        checkViewRequirements();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fragment가 활성화 되었을때 stop flag는 false로 설정
        mIsStop = false;
        updateActiveStatus();
    }

    @Override
    public void onResume() {
        super.onResume();

        // App Permission Page에서 다시 App으로 돌아왔으나  다시 App Permission으로 갔을때... onResume이 호출되지 않는부분을 위해 사용함.
        if (mIsResumeFromPermissionPageLevel) {
            mIsResumeFromPermissionPageLevel = false;
            checkViewRequirements();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Fragment가 비활성화 되었을때 stop flag를 true로 설정
        mIsStop = true;
        updateActiveStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // LeakCanary로 Fragment 누수를 감시한다. Back stack에 남아 View만 없어진 Fragment는 감시하지 않는다.
        RefWatcher refWatcher = AppApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Content View가 생성되지 않은 상태로 초기화
        mIsContentViewCreated = false;
        mContentView = null;
        mLoadingView = null;
        mEmptyView = null;
        mErrorView = null;
        mPermissionView = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mIsVisible = !hidden;
        updateActiveStatus();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint is recorded even before the view exists, so that isActive is right once the
        // view appears. The status update happens only after onCreateView.
        mIsVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null) {
            updateActiveStatus();
        }
    }

    private void updateActiveStatus() {
        // Active and inactive callbacks fire only while the content or empty view is shown, and
        // only on a change of state. In loading, error or permission mode mIsActive is left as it
        // is, so switching to one of those modes reports nothing.
        if (mCurrentViewMode == VIEW_MODE_CONTENT || mCurrentViewMode == VIEW_MODE_EMPTY) {
            if (isActive()) {
                if (!mIsActive) {
                    mIsActive = true;
                    onBecomeActive();
                }
            } else {
                if (mIsActive) {
                    mIsActive = false;
                    onBecomeInActive();
                }
            }
        }
    }

    protected boolean isActive() {
        // Active means started, marked visible by the user hint, and not hidden by a fragment
        // transaction.
        return !mIsStop && mIsVisible && !isHidden();
    }

    protected void onBecomeActive() {
    }

    protected void onBecomeInActive() {
    }

    //이 fragment 가 시작할때 권한을 체크를 하여, 보여줘야 하는지.. 설정에서 권한을 활성하도록 해야하는지를 체크한다.
    private void checkViewRequirements() {

        // A false result means the permission view is shown or a system request is pending.
        // Content is shown later, from onResume once mIsResumeFromPermissionPageLevel is set.
        if (checkPermissions(PERMISSION_REQUEST_CODE_PAGE_LEVEL))
            showContentView();

    }

    /**
     * Status views are removed and dropped, so each show call inflates a new one. The content view
     * is not touched here; callers hide it.
     */
    private void clearViews() {
        if (mEmptyView != null) {
            mContentContainer.removeView(mEmptyView);
        }
        if (mErrorView != null) {
            mContentContainer.removeView(mErrorView);
        }
        if (mLoadingView != null) {
            mContentContainer.removeView(mLoadingView);
        }
        if (mPermissionView != null) {
            mContentContainer.removeView(mPermissionView);
        }

        mEmptyView = null;
        mErrorView = null;
        mLoadingView = null;
        mPermissionView = null;
    }

    /**
     * onContentViewCreated은 Sub Class가 Content View가 호출되고, view initialize 동작을 수행한다.
     * 이 함수는 showContentView에서 호출되고, Content View가 생성된 이후에 호출이 된다.
     */
    @CallSuper
    protected void onContentViewCreated() {
    }

    @LayoutRes
    protected abstract int onGetContentLayout();

    /**
     * The content view stays in the container and is only set to GONE, so it can be shown again
     * without inflating.
     */
    protected void hideContentView() {
        if (isAdded()) {
            if (mContentView != null) {
                mContentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Content View를 표시하고, Content View가 이 fragment에서 처음 호출가 되면
     * onContentViewCreated함수를 호출하여, view에 데이터를 binding 시킨다.
     * 주기적으로 화면에 데이터를 binding해야 한다면 mIsContentViewCreated를 false로 설정하고 showContentView함수를 호출한다.
     */
    protected void showContentView() {
        if (isAdded()) {
            mCurrentViewMode = VIEW_MODE_CONTENT;

            clearViews();
            // The content view is inflated only once and then kept. Later calls only make it
            // visible again, so its state survives the status views.
            if (mContentView == null) {
                // A layout id of 0 or less gives no content view, but onContentViewCreated is
                // still called.
                if (onGetContentLayout() > 0) {
                    // Inflated without a parent, so the root's layout_ attributes are ignored and
                    // the FrameLayout defaults apply.
                    mContentView = getLayoutInflater(null).inflate(onGetContentLayout(), null);
                    mContentContainer.addView(mContentView);
                }
            } else {
                mContentView.setVisibility(View.VISIBLE);
            }

            // Content View가 매번 보일때는 호출하지 않고, 처음 한번만 호출한다.
            if (!mIsContentViewCreated) {
                mIsContentViewCreated = true;
                onContentViewCreated();
            }

            updateActiveStatus();
        }
    }

    protected boolean isContentViewVisible() {
        return mContentView != null && mContentView.getVisibility() == View.VISIBLE;
    }

    @LayoutRes
    protected int onGetLoadingViewLayout() {
        return R.layout.view_loading;
    }

    protected View onCreateLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = getLayoutInflater(null).inflate(onGetLoadingViewLayout(), null);
        }
        return mLoadingView;
    }

    protected void showLoadingView() {
        if (isAdded()) {
            mCurrentViewMode = VIEW_MODE_LOADING;
            clearViews();

            hideContentView();

            mContentContainer.addView(onCreateLoadingView());
        }
    }

    protected void showLoadingView(String message) {
        if (isAdded()) {
            // mLoadingView is non-null only while the loading view is shown, because clearViews
            // clears it. The loading layout must contain an AppCompatTextView with id txtLoading.
            if (mLoadingView == null) {
                showLoadingView();
            }
            AppCompatTextView txtLoading = (AppCompatTextView) mLoadingView.findViewById(R.id.txtLoading);
            // A null or empty message hides the text line.
            if (TextUtils.isEmpty(message)) {
                txtLoading.setVisibility(View.GONE);
            } else {
                txtLoading.setVisibility(View.VISIBLE);
                txtLoading.setText(message);
            }
        }
    }

    @LayoutRes
    protected int onGetErrorViewLayout() {
        return R.layout.view_error;
    }

    protected String onGetErrorTitle() {
        return getString(R.string.error_network_title);
    }

    protected String onGetErrorMessage() {
        return getString(R.string.error_network_message);
    }

    /**
     * The error layout must contain txtLabel1, txtLabel2 and button1.
     */
    protected void onErrorViewCreated(View errorView) {
        TextView txtTitle = (TextView) errorView.findViewById(R.id.txtLabel1);
        txtTitle.setText(onGetErrorTitle());

        TextView txtMessage = (TextView) errorView.findViewById(R.id.txtLabel2);
        txtMessage.setText(onGetErrorMessage());

        errorView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked();
            }
        });
    }

    protected View onCreateErrorView() {
        if (mErrorView == null) {
            mErrorView = getLayoutInflater(null).inflate(onGetErrorViewLayout(), null);
            onErrorViewCreated(mErrorView);
        }
        return mErrorView;
    }

    protected void onRetryClicked() {
    }

    protected void onFabButtonClicked(FloatingActionButton fab) {
    }

    protected Drawable onGetFabButtonIcon(Context context) {
        return null;
    }

    protected void showErrorView() {
        if (isAdded()) {
            mCurrentViewMode = VIEW_MODE_ERROR;
            clearViews();
            hideContentView();
            mContentContainer.addView(onCreateErrorView());
        }
    }

    @LayoutRes
    protected int onGetEmptyViewLayout() {
        return R.layout.view_empty;
    }

    protected String emptyMessage() {
        return getString(R.string.empty_no_data_message);
    }

    protected void onEmptyViewCreated(View emptyView) {
        TextView txtLabel1 = (TextView) emptyView.findViewById(R.id.txtLabel1);
        txtLabel1.setText(emptyMessage());
    }

    protected View onCreateEmptyView() {
        if (mEmptyView == null) {
            mEmptyView = getLayoutInflater(null).inflate(onGetEmptyViewLayout(), null);
            onEmptyViewCreated(mEmptyView);
        }
        return mEmptyView;
    }

    protected void showEmptyView() {
        if (isAdded()) {
            mCurrentViewMode = VIEW_MODE_EMPTY;
            clearViews();
            hideContentView();
            mContentContainer.addView(onCreateEmptyView());
        }
    }

    /**
     * Side effect: if no empty view exists, this switches the screen to empty mode.
     */
    protected View getEmptyView() {
        if (mEmptyView == null) {
            showEmptyView();
        }
        return mEmptyView;
    }


    //fragment view 를 보여주기 전에 네이게이션 모드에서 권한을 부여하도록 하기 위함.
    //권한을 체크해야 하는 권한에 대해서 Grant가 되었는지 안되었는지를 체크
    private boolean checkPermissions(int requestCode) {

        String[] permissions = new String[permissionsForPageBlock.size()];
        permissions = permissionsForPageBlock.toArray(permissions);

        // With no page permissions declared, the content view is shown at once.
        if (permissions.length == 0)
            return true;
        //권한이 어느정도 부여되었는지를 체크한다.
        else if (!PermissionUtils.hasAllPermissions(getContext(), permissions)) {
            //권한을 부여해야 하나 이전에 사용자가 권한부여를 거부한적이 있는지 확인을 한다.
            if (PermissionUtils.needShowRequestPermissionRationale(getSupportActivity(), permissions)) {
                //현재 화면에서 권한을 부여받지 않으면, fragment사용 할 수 없게끔 한다.
                showPermissionView();
                return false;
            } else {
                //권한을 부여 받도록 한다.
                requestPermissions(permissions, requestCode);
                return false;
            }
        } else {
            return true;
        }

    }

    @LayoutRes
    protected int onGetPermissionViewLayout() {
        return R.layout.view_permission;
    }

    //여기에 사용될 권한을 미리 정의 하는 곳.
    protected String[] onGetPermissions() {
        return null;
    }


    protected View onCreatePermissionView() {
        if (mPermissionView == null) {
            mPermissionView = getLayoutInflater(null).inflate(onGetPermissionViewLayout(), null);
        }
        return mPermissionView;
    }

    //권한페이지 뷰를 보여준다.
    protected void showPermissionView() {
        if (isAdded()) {
            mCurrentViewMode = VIEW_MODE_PERMISSION;
            clearViews();
            hideContentView();
            mPermissionView = onCreatePermissionView();
            mContentContainer.addView(mPermissionView);

            // The listener is set every time, because the permission view is inflated again after
            // each clearViews.
            mPermissionView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] permissions = new String[permissionsForPageBlock.size()];
                    permissions = permissionsForPageBlock.toArray(permissions);
                    //설정화면에서 돌아왔을때...fragment가 resume될 때 화면을 보여주도록 한다.
                    mIsResumeFromPermissionPageLevel = true;
                    //권한이 이 app에서 부여되었는지 권한을 확인을 받아야 하는지를 체크한다.
                    if (!PermissionUtils.needShowRequestPermissionRationale(getBaseActivity(), permissions)) {
                        //설정화면에서 권한을 부여 받을 수 있도록 설정화면으로 이동
                        NaviUtil.showAppSetting(BaseFragment.this, PERMISSION_REQUEST_CODE_PAGE_LEVEL);
                    } else {
                        requestPermission(permissions, PERMISSION_REQUEST_CODE_PAGE_LEVEL);
                    }
                }
            });
        }
    }


    /*기능에 대해서 권한 부여가 되었는지 다시 한번 체크 하여... 처리하도록 한다.
    사용자가 설정화면을 들어와서 다시 fragment로 되돌아 왔을때...Permission을 다시 한번 체크하여
    권한이 부여되었다면 요청한 기능이 계속 유효하도록 하기 위함.
    */
    protected boolean checkPermissionForEvent(String permission) {
        //permission을 부여 여부를 판단하고 permission를 부여받도록 한다.
        boolean isGranted = hasPermission(permission);
        // Returns false at once, even when a request or settings dialog was started. The caller
        // must try the action again after the grant. Results for the event-level code are not
        // handled in onRequestPermissionsResult.
        if (!isGranted) {
            // Asked before and no rationale now means denied for good: only the settings screen
            // can grant it. A first ask, or one after a single denial, goes to the system request.
            if (mRequestedEventPermissions.contains(permission)
                    && !PermissionUtils.needShowRequestPermissionRationale(getBaseActivity(), new String[]{permission})) {
                //permission에 사용자가 요구 안받는 것으로 설정이 되어있다면 설정화면으로 이동 권장하도록 한다.
                DialogUtils.showConfirmDialog(
                        getContext(),
                        R.string.error_permission_title,
                        R.string.error_permission_message,
                        new DialogUtils.ConfirmDialogResultListener() {
                            @Override
                            public void onClick(boolean ok) {
                                if (ok) {
                                    //설정화면에서 권한을 부여 받도록 설정화면으로 이동
                                    NaviUtil.showAppSetting(BaseFragment.this, PERMISSION_REQUEST_CODE_EVENT_LEVEL);
                                }
                            }
                        }

                );


            } else {
                //permission에 대해서 사용자의 승인을 요청한다.
                mRequestedEventPermissions.add(permission);
                requestPermission(permission, PERMISSION_REQUEST_CODE_EVENT_LEVEL);

            }

        }
        return isGranted;
    }

    protected boolean hasPermission(String permission) {
        int check = ContextCompat.checkSelfPermission(getContext(), permission);
        return check == PackageManager.PERMISSION_GRANTED;
    }

    //권한에 대해서 사용자의 동의를 요청하기 위함
    protected void requestPermission(String permission) {

        // Uses the page-level code, so the result goes through the page re-check in
        // onRequestPermissionsResult.
        requestPermissions(new String[]{permission},
                PERMISSION_REQUEST_CODE_PAGE_LEVEL);

    }


    protected void requestPermission(String[] permissions, int requestCode) {

        requestPermissions(permissions, requestCode);

    }

    protected void requestPermission(String permission, int requestCode) {

        requestPermission(new String[]{permission}, requestCode);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //해당 fragment는 GrantResult에 대해서 받아서 처리하게 된다.
        if (requestCode == PERMISSION_REQUEST_CODE_PAGE_LEVEL) {
            //해당 fragment에서 필요로 하는 permission이 부여 되었는지 체크
            if (!PermissionUtils.hasAllPermissions(getContext(), onGetPermissions())) {
                showPermissionView();

            } else {
                // All page permissions are granted. The flag makes the next onResume run
                // checkViewRequirements, which then shows the content view.
                mIsResumeFromPermissionPageLevel = true;
            }
        }
    }


    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Back Key가 눌러졌을때 fragment가 처리를 하고 return을 한다.
     *
     * @return 처리를 완료 했을때 true를 return하면 됨.
     */
    public boolean onBackPressed() {
        return false;
    }

}
