/*
 * Checks user input for an Android form and styles on-screen feedback for it. The email, password
 * and ID checks are independent: each compiles its own pattern per call or works straight on the
 * input, and holds no state between calls. isValidSAIDNumber differs by returning null on success
 * and an error message otherwise. It runs a length and digit check, then a strict date parse of
 * the first six digits, then a weighted digit checksum. The only shared state is the Activity
 * given to the constructor, which supplies the feedback colours and the context for logging.
 */
package com.torredex.netstar.extentions.helpers;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.torredex.netstar.R;
import com.torredex.netstar.extentions.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationHelper {
    /**
     * Set once by the constructor; its resources give the colours used by isValid and isNotValid,
     * and it is handed to Logger when ID checking throws.
     */
    Activity mContext;
    public final String TAG = "ValidationHelper";
    /**
     * Used both by the length check and as the loop bound of the checksum, so all thirteen digits
     * take part in the sum.
     */
    public int southAfricanIDCardNumberLength = 13;

    public ValidationHelper(Activity context) {
        mContext = context;
    }

    public boolean isValidEmail(CharSequence target) {
        // TextUtils.isEmpty treats null as empty, so null or "" returns false before matching, and
        // matches() requires the whole sequence to fit the platform email pattern.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    public void isNotValid(TextView textView, String message) {
        textView.setText(message);
        textView.setVisibility(View.VISIBLE);
        // Colour is read from the activity at call time, so the view must belong to a live
        // activity.
        textView.setTextColor(mContext.getResources().getColor(R.color.text_is_notvalid));
    }

    public void isValid(TextView textView, String message, boolean hideWhenValid) {
        // A null message gets placeholder text so the view never keeps stale error wording.
        if (message == null) {
            textView.setText("Waiting for validation...");
        } else {
            textView.setText(message);
        }

        // The view is hidden either way: GONE frees its layout space, while INVISIBLE keeps it so
        // surrounding fields do not shift.
        if (hideWhenValid) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
        textView.setTextColor(mContext.getResources().getColor(R.color.text_is_valid));
    }

    public Boolean isValidPasswordMedium(String password) {
        Pattern pattern;
        Matcher matcher;
        Boolean valid = false;

        // All lookaheads must hold from the start: six or more characters, a digit, an uppercase
        // letter, a lowercase letter and any character outside A-Z, a-z and 0-9, e.g. "Abc12?"
        // passes and "Abc123" does not.
        final String PASSWORD_PATTERN = "(?=^.{6,}$)(?=.*[0-9])(?=.*[A-Z])(?=.*[a-z])(?=.*[^A-Za-z0-9]).*";

        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        if (matcher.find()) {
            valid = true;
        }

        return valid;
    }

    public Boolean isValidPasswordStrong(String password) {
        Pattern pattern;
        Matcher matcher;

        // Unlike the medium rule, the symbol must come from !@#$%^&*, so "Abc12?" fails here while
        // "Abc12!" passes.
        String PASSWORD_PATTERN = "^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[!@#\\$%\\^&\\*])(?=.{6,})";

        Boolean valid = false;

        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        if (matcher.find()) {
            valid = true;
        }

        return valid;
    }

    public Boolean passwordHasLowerCase(String password) {
        Pattern pattern;
        Matcher matcher;
        Boolean valid = false;

        final String LOWERCASE_PATTERN = ".*[a-z].*";

        pattern = Pattern.compile(LOWERCASE_PATTERN);
        // find() scans the whole input, so a single lowercase letter anywhere is enough.
        matcher = pattern.matcher(password);

        if (matcher.find()) {
            valid = true;
        }

        return valid;
    }

    public Boolean passwordHasUpperCase(String password) {
        Pattern pattern;
        Matcher matcher;
        Boolean valid = false;

        final String UPPERCASE_PATTERN = ".*[A-Z].*";

        pattern = Pattern.compile(UPPERCASE_PATTERN);
        matcher = pattern.matcher(password);

        if (matcher.find()) {
            valid = true;
        }

        return valid;
    }

    public Boolean passwordHasNumericCharacter(String password) {
        Pattern pattern;
        Matcher matcher;
        Boolean valid = false;

        final String NUMERICCHAR_PATTERN = ".*\\d.*";

        pattern = Pattern.compile(NUMERICCHAR_PATTERN);
        matcher = pattern.matcher(password);

        if (matcher.find()) {
            valid = true;
        }

        return valid;
    }

    public Boolean passwordHasSpecialCharacter(String password) {
        Pattern pattern;
        Matcher matcher;
        Boolean valid = false;

        // With find() one non-alphanumeric character anywhere, including a space, makes this true.
        final String SPECIALCHAR_PATTERN = "[^A-Za-z0-9]";

        pattern = Pattern.compile(SPECIALCHAR_PATTERN);
        matcher = pattern.matcher(password);

        if (matcher.find()) {
            valid = true;
        }

        return valid;
    }

    public Boolean passwordHasRequiredLength(String password) {
        Pattern pattern;
        Matcher matcher;
        Boolean valid = false;

        // Passes if the password has six or more characters in all.
        final String REQUIREDLENGTH_PATTERN = ".{6,}";

        pattern = Pattern.compile(REQUIREDLENGTH_PATTERN);
        matcher = pattern.matcher(password);

        if (matcher.find()) {
            valid = true;
        }

        return valid;
    }


    public Boolean isValidEmailAddress(String email) {
        Pattern pattern;
        Matcher matcher;

        String EMAIL_PATTERN = "^([a-zA-Z0-9_.+-])+\\@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$";
        Boolean valid = false;

        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);

        if (matcher.find()) {
            valid = true;
        }

        return valid;
    }

    /**
     * Returns null when the number passes; otherwise the message of the first failed check, in the
     * order length and digits, date, checksum.
     */
    public String isValidSAIDNumber(String idNumber) {
        String result = null;
        try {
            // A null argument throws here and is caught below, giving "Invalid ID value received".
            idNumber = idNumber.trim();
            if ((idNumber.length() != southAfricanIDCardNumberLength) || !idNumber.matches("[0-9]+"))
                result = "ID number not authentic - input not a valid number.";
            else {
                // The first six digits are read as yy/MM/dd, so "800101..." becomes "80/01/01".
                // Only a ParseException from parse rejects the date; parsing is strict, so a
                // month 13 or a day 45 throws it instead of rolling over.
                String dateOfBirth = "" + idNumber.substring(0, 2) + "/" + idNumber.substring(2, 4) + "/" + idNumber.substring(4, 6);
                SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd");
                sdf.setLenient(false);
                try {
                    sdf.parse(dateOfBirth);
                } catch (ParseException e) {
                    return "ID number not authentic - date part not valid.";
                }
                int genderpart = Integer.parseInt(idNumber.substring(6, 10));
                int citizenship = Integer.parseInt(idNumber.substring(10, 11));
                // Luhn checksum: every second digit doubled, digit sum must be a multiple of 10
                int n = 0;
                int total = 0;
                int prod = 1;
                while (n < southAfricanIDCardNumberLength) {
                    prod = Integer.parseInt(idNumber.substring(n, n + 1));
                    // Even positions keep weight 1 and odd positions weight 2, counting from zero,
                    // so the last digit at position 12 is added unchanged.
                    prod = prod * (((n % 2) == 0) ? 1 : 2);
                    // A doubled digit above 9 is replaced by its digit sum, e.g. 7 gives 14, then
                    // 1 + 4 = 5.
                    if (prod > 9) {
                        int tens = Integer.parseInt(String.valueOf(prod).substring(0, 1));
                        int units = Integer.parseInt(String.valueOf(prod).substring(1, 2));
                        prod = tens + units;
                    }
                    total = total + prod;
                    n = n + 1;
                }
                // When the total is a multiple of 10 the result stays null, which callers read as
                // valid.
                if (total % 10 != 0) {
                    result = "ID number not authentic - check digit is not valid.";
                }
            }
        } catch (Exception e) {
            // Unexpected failures are logged with the activity and reported as a generic message
            // instead of propagating.
            Logger.Log(mContext, Logger.LoggerTypes.e, TAG, "isValidSAIDNumber error", e.toString());
            result = "Invalid ID value received";
        }

        return result;
    }
}
