/*
 * Public fingerprint prompt API. A caller builds a PromptInfo with its Builder, which stores
 * settings in a Bundle under the PK_ keys and validates them in build(), and then calls auth with
 * or without a CryptoObject. Each public method forwards to the BioAuthnPromptAdapter created in
 * the constructor, and every outcome comes back through the BioAuthnCallback on the given
 * executor. Codes 1001 to 1004 are raised by the adapter itself, for integrity failure, crypto
 * check failure, HMS call failure and API levels below 23; the other codes are meant to match the
 * code the adapter forwards unchanged from the library prompt's error callback.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

/**
 * 生物特征认证组件。此组件仅支持指纹认证，需要Android 6.0(API 23)及以上的操作系统。
 */
public final class BioAuthnPrompt {
    /**
     * 指纹认证错误码 - 系统完整性校验失败
     */
    public static final int ERROR_SYS_INTEGRITY_FAILED = 1001;
    /**
     * 指纹认证错误码 - 加密校验失败
     */
    public static final int ERROR_CRYPTO_VERIFY_FAILED = 1002;
    /**
     * 指纹认证错误码 - 安全框架内部错误
     */
    public static final int ERROR_HMS_FRAMEWORK_ERROR = 1003;
    /**
     * 指纹认证错误码 - 不受支持的OS版本(仅Android 6.0及以上可用)
     */
    public static final int ERROR_UNSUPPORTED_OS_VER = 1004;

    /**
     * 指纹认证错误码 - 硬件不可用
     */
    public static final int ERROR_HW_UNAVAILABLE = 1;
    /**
     * 指纹认证错误码 - 无法进行处理
     */
    public static final int ERROR_UNABLE_TO_PROCESS = 2;
    /**
     * 指纹认证错误码 - 认证超时
     */
    public static final int ERROR_TIMEOUT = 3;
    /**
     * 指纹认证错误码 - 存储空间不够
     */
    public static final int ERROR_NO_SPACE = 4;
    /**
     * 指纹认证错误码 - 指纹认证流程取消
     */
    public static final int ERROR_CANCELED = 5;
    /**
     * 指纹认证错误码 - 认证失败超过上限被锁定
     */
    public static final int ERROR_LOCKOUT = 7;
    /**
     * 指纹认证错误码 - 被厂商限制
     */
    public static final int ERROR_VENDOR = 8;
    /**
     * 指纹认证错误码 - 认证失败达到最大次数，被永久锁定
     */
    public static final int ERROR_LOCKOUT_PERMANENT = 9;
    /**
     * 指纹认证错误码 - 用户取消指纹认证
     */
    public static final int ERROR_USER_CANCELED = 10;
    /**
     * 指纹认证错误码 - 此设备没有录入过生物特征
     */
    public static final int ERROR_NO_BIOMETRICS = 11;
    /**
     * 指纹认证错误码 - 此设备没有生物特征硬件
     */
    public static final int ERROR_HW_NOT_PRESENT = 12;
    /**
     * 指纹认证错误码 - 用户选择了指纹认证提示弹窗的NegativeButton(例如，"取消"按钮)
     */
    public static final int ERROR_NEGATIVE_BUTTON = 13;
    /**
     * 指纹认证错误码 - 设备没有设置用户凭证(锁屏密码等)
     */
    public static final int ERROR_NO_DEVICE_CREDENTIAL = 14;
    /**
     * 指纹认证弹窗标题
     */
    public static final String PK_TITLE = "pk_title";
    /**
     * 指纹认证弹窗子标题
     */
    public static final String PK_SUBTITLE = "pk_subtitle";
    /**
     * 指纹认证弹窗描述
     */
    public static final String PK_DESCRIPTION = "pk_description";
    /**
     * 指纹认证弹窗"取消"按钮的文本
     */
    public static final String PK_NEGATIVE_TEXT = "pk_negative_text";
    /**
     * 是否需要首先尝试无感知指纹识别
     */
    public static final String PK_REQUIRE_CONFIRMATION = "pk_require_confirmation";
    /**
     * 是否允许使用用户凭证(锁屏密码等)进行认证
     */
    public static final String PK_ALLOW_DEVICE_CREDENTIAL = "pk_allow_device_credential";
    /**
     * 是否自行处理用户凭证认证成功的回调
     * 仅在允许使用用户凭证(锁屏密码)认证时有效
     */
    public static final String PK_HANDLING_DEVICE_CREDENTIAL_RESULT = "pk_handling_device_credential_result";

    /**
     * 指纹认证管理适配器
     */
    public final BioAuthnPromptAdapter delegatee;

    /**
     * 构造方法。
     *
     * @param activity 用于创建生物识别对话框片段。
     * @param executor 用于执行回调功能。
     * @param callback 认证回调接口。用于监听指纹认证结果。认证结果包括[认证成功]、[认证失败]、[认证错误]。
     */
    public BioAuthnPrompt(@NonNull FragmentActivity activity, @NonNull Executor executor, @NonNull BioAuthnCallback callback) {
        // Both constructors build the adapter, and with it the library prompt, immediately; the
        // adapter keeps the executor so that the errors it raises itself also run there.
        this.delegatee = new BioAuthnPromptAdapter(activity, executor, callback);
    }

    /**
     * 构造方法。
     *
     * @param fragment 用于创建生物识别对话框片段。
     * @param executor 执行回调功能的线程池。
     * @param callback 认证回调接口。用于监听指纹认证结果。认证结果包括[认证成功]、[认证失败]、[认证错误]。
     */
    public BioAuthnPrompt(@NonNull Fragment fragment, @NonNull Executor executor, @NonNull BioAuthnCallback callback) {
        this.delegatee = new BioAuthnPromptAdapter(fragment, executor, callback);
    }

    /**
     * 认证方法。
     * 此操作将启动认证流程。
     * <b>如果启用了{@link PromptInfo#isDeviceCredentialAllowed()}，
     * [认证成功]回调和[认证结果]中的{@link BioAuthnResult#getCryptoObject()}将返回null</b>
     *
     * @param info 表示指纹认证弹窗中的字符串信息。
     */
    public void auth(@NonNull PromptInfo info) {
        // Returns at once. The outcome, including errors 1001, 1003 and 1004 that can be raised
        // before any prompt appears, arrives later through the callback on the executor.
        this.delegatee.auth(info);
    }

    /**
     * 认证方法。
     * 此操作将启动认证流程。
     *
     * @param info   表示指纹认证弹窗中的字符串信息。
     * @param crypto 在认证时需要使用的加密对象。
     */
    public void auth(@NonNull PromptInfo info, @NonNull CryptoObject crypto) {
        // On success the result carries the same cipher, Mac or signature back, wrapped in a new
        // CryptoObject.
        this.delegatee.auth(info, crypto);
    }

    /**
     * 取消指纹认证流程
     */
    public void cancelAuth() {
        this.delegatee.cancelAuth();
    }

    /**
     * 为指纹认证封装的认证弹窗提示信息，如需要在认证期间显示的标题和按钮文字等
     * 参见{@link BioAuthnPrompt} 中的 PK_xxx
     */
    public static final class PromptInfo {
        /**
         * Holds every setting under the PK_ keys, and all getters read from it, so a missing key
         * yields null for text and false for flags.
         */
        public Bundle mBundle;

        /**
         * 构造方法。
         */
        public PromptInfo(Bundle bundle) {
            // Stores the Bundle as given, without validation; Builder.build() is the path that
            // checks the rules and then passes its own Bundle here.
            this.mBundle = bundle;
        }

        /**
         * 获取指纹认证提示对话框的描述
         */
        @Nullable
        public CharSequence getDescription() {
            return mBundle.getCharSequence(BioAuthnPrompt.PK_DESCRIPTION);
        }

        /**
         * 获取指纹认证提示对话框中“取消”按钮的文本
         */
        @Nullable
        public CharSequence getNegativeButtonText() {
            return mBundle.getCharSequence(BioAuthnPrompt.PK_NEGATIVE_TEXT);
        }

        /**
         * 指纹认证弹窗的子标题
         */
        @Nullable
        public CharSequence getSubtitle() {
            return mBundle.getCharSequence(BioAuthnPrompt.PK_SUBTITLE);
        }

        /**
         * 指纹认证弹窗的标题
         */
        @Nullable
        public CharSequence getTitle() {
            return mBundle.getCharSequence(BioAuthnPrompt.PK_TITLE);
        }

        /**
         * 是否需要首先尝试无感知指纹识别
         */
        public boolean isConfirmationRequired() {
            return mBundle.getBoolean(BioAuthnPrompt.PK_REQUIRE_CONFIRMATION);
        }

        /**
         * 是否启用设备凭证
         */
        public boolean isDeviceCredentialAllowed() {
            return mBundle.getBoolean(BioAuthnPrompt.PK_ALLOW_DEVICE_CREDENTIAL);
        }

        /**
         * 请使用 {@link Builder} 构造 PromptInfo 实例。
         */
        public static final class Builder {
            /**
             * build() wraps this Bundle directly rather than a copy, so setters called on this
             * Builder after build() also change the PromptInfo it returned.
             */
            public final Bundle mBundle;

            /**
             * 构造方法。
             */
            public Builder() {
                mBundle = new Bundle();
            }

            /**
             * 设置指纹认证提示对话框的描述
             *
             * @param description 指纹认证提示对话框的描述
             */
            public Builder setDescription(@Nullable CharSequence description) {
                mBundle.putCharSequence(BioAuthnPrompt.PK_DESCRIPTION, description);
                return this;
            }

            /**
             * 设置指纹认证提示对话框中"取消"按钮的文本
             *
             * @param text 指纹认证提示对话框中“取消”按钮的文本
             */
            public Builder setNegativeButtonText(@Nullable CharSequence text) {
                // Passing null stores a null value; build() treats null and empty text alike
                // through TextUtils.isEmpty.
                mBundle.putCharSequence(BioAuthnPrompt.PK_NEGATIVE_TEXT, text);
                return this;
            }

            /**
             * 设置指纹认证弹窗的子标题
             *
             * @param subtitle 指纹认证弹窗的子标题
             */
            public Builder setSubtitle(@Nullable CharSequence subtitle) {
                mBundle.putCharSequence(BioAuthnPrompt.PK_SUBTITLE, subtitle);
                return this;
            }

            /**
             * 设置指纹认证弹窗的标题
             *
             * @param title 指纹认证弹窗的标题
             */
            public Builder setTitle(@Nullable CharSequence title) {
                // Required: build() throws if this is left null or empty.
                mBundle.putCharSequence(BioAuthnPrompt.PK_TITLE, title);
                return this;
            }

            /**
             * 设置是否需要首先尝试无感知指纹识别
             *
             * @param required 是否需要首先尝试无感知指纹识别
             */
            public Builder setConfirmationRequired(boolean required) {
                // Only stored; build() does not check it, and the adapter copies it into the
                // library PromptInfo.
                mBundle.putBoolean(BioAuthnPrompt.PK_REQUIRE_CONFIRMATION, required);
                return this;
            }

            /**
             * 设置是否启用设备凭证。
             * <b>此项设置与{@link PromptInfo.Builder#setNegativeButtonText(CharSequence)}互斥，
             * 不可同时启用否则将无法构建</b>
             *
             * @param allowed 是否启用设备凭证(锁屏密码等)
             */
            public Builder setDeviceCredentialAllowed(boolean allowed) {
                // build() requires exactly one of this flag and non-empty negative text. With the
                // flag on, the negative text must be empty; with it off, the negative text must be
                // set.
                mBundle.putBoolean(BioAuthnPrompt.PK_ALLOW_DEVICE_CREDENTIAL, allowed);
                return this;
            }

            /**
             * 创建用于生物识别对话PromptInfo实例。
             *
             * @return - PromptInfo实例
             * @throws IllegalArgumentException - 无法构造实例，失败原因如下：
             *                                  1. title为null或空
             *                                  2. negativeButtonText为空且未启用设备凭证
             *                                  3. 同时启用设备凭证和设置了negativeButtonText
             *                                  4. 未启用设备凭证却要自行处理设备凭证认证结果
             */
            public PromptInfo build() {
                // Missing text keys read as null and missing flags as false. None of the setters
                // here writes PK_HANDLING_DEVICE_CREDENTIAL_RESULT, so it is true only if it was
                // put into mBundle directly.
                CharSequence title = mBundle.getCharSequence(PK_TITLE);
                CharSequence negativeText = mBundle.getCharSequence(PK_NEGATIVE_TEXT);
                boolean deviceCredentialAllowed = mBundle.getBoolean(PK_ALLOW_DEVICE_CREDENTIAL);
                boolean handleCredentialResult = mBundle.getBoolean(BioAuthnPrompt.PK_HANDLING_DEVICE_CREDENTIAL_RESULT);

                // The checks run in this order, and the first failing one throws. Example: title
                // "Pay" with no negative text and credentials off fails the second check. Title
                // "Pay" with negative text "Cancel" and credentials on fails the third. An empty
                // title fails the first, whatever else is set.
                if (TextUtils.isEmpty(title)) {
                    throw new IllegalArgumentException("Title must be set and non-empty");
                } else if (TextUtils.isEmpty(negativeText) && !deviceCredentialAllowed) {
                    throw new IllegalArgumentException("Negative text must be set and non-empty");
                } else if (!TextUtils.isEmpty(negativeText) && deviceCredentialAllowed) {
                    throw new IllegalArgumentException("Can't have both negative button behavior and device credential enabled");
                } else if (handleCredentialResult && !deviceCredentialAllowed) {
                    throw new IllegalArgumentException("Can't be handling device credential result without device credential enabled");
                }

                return new PromptInfo(mBundle);
            }
        }
    }
}
