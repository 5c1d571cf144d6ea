/*
 * Keeps one MutableLiveData for each account screen's view model, plus one for the shared custom
 * model. AccountActivity obtains it through ViewModelProviders, so the values outlive
 * configuration changes. Each getter returns the current holder typed as read-only LiveData, and
 * each setter calls setValue on it. Each reset swaps in a new empty holder instead of clearing the
 * old one. The fields are public, so the mutable holders can also be reached directly.
 */
package com.torredex.netstar.ui.account;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.torredex.netstar.ui.account.forgotpassword.ForgotPasswordFragment_ViewModel;
import com.torredex.netstar.ui.account.login.LoginFragment_ViewModel;
import com.torredex.netstar.ui.account.resendconfirmationemail.ResendConfirmationEmailRequestFragment_ViewModel;
import com.torredex.netstar.ui.account.resetpassword.ResetPasswordFragment_ViewModel;
import com.torredex.netstar.ui.account.resetpassword.ResetPasswordRequestFragment_ViewModel;
import com.torredex.netstar.ui.account.welcome.WelcomeFragment_ViewModel;

/**
 * Every holder starts empty, so getValue() returns null until the matching setter has run.
 */
public class AccountActivity_SharedViewModel extends ViewModel {

    //Model
    public MutableLiveData<AccountActivity_SharedCustomModel> accountActivitySharedCustomModel = new MutableLiveData<>();

    //Fragment ViewModels
    public MutableLiveData<ForgotPasswordFragment_ViewModel> forgotPasswordFragmentViewModel = new MutableLiveData<>();
    public MutableLiveData<LoginFragment_ViewModel> loginFragmentViewModel = new MutableLiveData<>();
    public MutableLiveData<ResendConfirmationEmailRequestFragment_ViewModel> resendConfirmationEmailRequestFragmentViewModel = new MutableLiveData<>();
    public MutableLiveData<ResetPasswordFragment_ViewModel> resetPasswordFragmentViewModel = new MutableLiveData<>();
    public MutableLiveData<ResetPasswordRequestFragment_ViewModel> resetPasswordRequestFragmentViewModel = new MutableLiveData<>();
    public MutableLiveData<WelcomeFragment_ViewModel> welcomeFragmentViewModel = new MutableLiveData<>();

    /**
     * Observers attach to the instance returned here and stay on that instance after a reset.
     */
    public LiveData<AccountActivity_SharedCustomModel> get_accountActivitySharedCustomModel() {
        return accountActivitySharedCustomModel;
    }

    public void set_accountActivitySharedCustomModel(AccountActivity_SharedCustomModel _accountActivitySharedCustomModel) {
        // setValue is for the main thread only and notifies active observers synchronously.
        this.accountActivitySharedCustomModel.setValue(_accountActivitySharedCustomModel);
    }

    public void reset_accountActivitySharedCustomModel() {
        // Replaces the holder instead of setting its value to null, so observers registered on the
        // old holder get no further updates. For example, observe the result of
        // get_accountActivitySharedCustomModel, call this, then set a model: the observer is not
        // called, while a fresh get returns the new holder containing that model.
        this.accountActivitySharedCustomModel = new MutableLiveData<>();
    }

    public LiveData<ForgotPasswordFragment_ViewModel> get_forgotPasswordFragmentViewModel() {
        return forgotPasswordFragmentViewModel;
    }

    /**
     * Follows the same main-thread rule as set_accountActivitySharedCustomModel, as does each
     * setter below.
     */
    public void set_forgotPasswordFragmentViewModel(ForgotPasswordFragment_ViewModel model) {
        this.forgotPasswordFragmentViewModel.setValue(model);
    }

    /**
     * Same replacement rule as reset_accountActivitySharedCustomModel.
     */
    public void reset_forgotPasswordFragmentViewModel() {
        this.forgotPasswordFragmentViewModel = new MutableLiveData<>();
    }

    /**
     * As with every getter here, the object returned changes after the matching reset, so a caller
     * still holding the earlier one keeps the old holder.
     */
    public LiveData<LoginFragment_ViewModel> get_loginFragmentViewModel() {
        return loginFragmentViewModel;
    }

    public void set_loginFragmentViewModel(LoginFragment_ViewModel model) {
        this.loginFragmentViewModel.setValue(model);
    }

    /**
     * Same replacement rule as reset_accountActivitySharedCustomModel.
     */
    public void reset_loginFragmentViewModel() {
        this.loginFragmentViewModel = new MutableLiveData<>();
    }

    public LiveData<ResendConfirmationEmailRequestFragment_ViewModel> get_resendConfirmationEmailRequestFragmentViewModel() {
        return resendConfirmationEmailRequestFragmentViewModel;
    }

    public void set_resendConfirmationEmailRequestFragmentViewModel(ResendConfirmationEmailRequestFragment_ViewModel model) {
        this.resendConfirmationEmailRequestFragmentViewModel.setValue(model);
    }

    /**
     * Same replacement rule as reset_accountActivitySharedCustomModel.
     */
    public void reset_resendConfirmationEmailRequestFragmentViewModel() {
        this.resendConfirmationEmailRequestFragmentViewModel = new MutableLiveData<>();
    }

    public LiveData<ResetPasswordFragment_ViewModel> get_resetPasswordFragmentViewModel() {
        return resetPasswordFragmentViewModel;
    }

    public void set_resetPasswordFragmentViewModel(ResetPasswordFragment_ViewModel model) {
        this.resetPasswordFragmentViewModel.setValue(model);
    }

    /**
     * Same replacement rule as reset_accountActivitySharedCustomModel.
     */
    public void reset_resetPasswordFragmentViewModel() {
        this.resetPasswordFragmentViewModel = new MutableLiveData<>();
    }

    public LiveData<ResetPasswordRequestFragment_ViewModel> get_resetPasswordRequestFragmentViewModel() {
        return resetPasswordRequestFragmentViewModel;
    }

    public void set_resetPasswordRequestFragmentViewModel(ResetPasswordRequestFragment_ViewModel model) {
        this.resetPasswordRequestFragmentViewModel.setValue(model);
    }

    /**
     * Same replacement rule as reset_accountActivitySharedCustomModel.
     */
    public void reset_resetPasswordRequestFragmentViewModel() {
        this.resetPasswordRequestFragmentViewModel = new MutableLiveData<>();
    }

    public LiveData<WelcomeFragment_ViewModel> get_welcomeFragmentViewModel() {
        return welcomeFragmentViewModel;
    }

    /**
     * A null argument is stored as the value like any other, and observers receive it.
     */
    public void set_welcomeFragmentViewModel(WelcomeFragment_ViewModel model) {
        this.welcomeFragmentViewModel.setValue(model);
    }

    /**
     * Same replacement rule as reset_accountActivitySharedCustomModel.
     */
    public void reset_welcomeFragmentViewModel() {
        this.welcomeFragmentViewModel = new MutableLiveData<>();
    }
}
