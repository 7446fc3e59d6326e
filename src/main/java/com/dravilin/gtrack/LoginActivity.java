/*
 * Sets up the login screen and sends the login request. When the screen is created it shows a
 * connection warning if no network is available. Each tap on the login button checks the network
 * again. When connected, the tap gathers the entered username and password plus a device token
 * into name/value pairs and hands them to a LoginRequestAsync run with "Login".
 */
package com.dravilin.gtrack;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.BellaDor.gtrack.LoginRequestAsync;
import com.JaltaRia.gtrack.ParamBase;
import com.Utilities.gtrack.ConnectionDetector;
import com.Utilities.gtrack.Utils;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity {
    private TextView textWarning;
    EditText uname, pass;
    Button login;
    private String warningMessage;
    LoginRequestAsync WebClient;
    private TextView txtWarning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // txtWarning and textWarning both look up textViewWarning, so they point to the same view;
        // onCreate writes through one, the click handler through the other.
        txtWarning=(TextView)findViewById(R.id.textViewWarning);
        uname = (EditText) findViewById(R.id.txtUsername);
        pass = (EditText) findViewById(R.id.txtPassword);
        login = (Button) findViewById(R.id.btnLogin);
        textWarning = (TextView) findViewById(R.id.textViewWarning);

        // Preparing warning message text
        warningMessage = "Please connect to Internet..";

        // Checking for internet connection
        if (!ConnectionDetector.isNetworkAvailable(this)) {
            // Displaying internet warning message
            textWarning.setText(warningMessage);
            textWarning.setVisibility(View.VISIBLE);
        }
// Log the user in
        login.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Connectivity can change after onCreate, so it is checked on every tap; while
                // offline no request is built.
                if(!ConnectionDetector.isNetworkAvailable(getBaseContext()))
                {
                    txtWarning.setText(warningMessage);
                    txtWarning.setVisibility(View.VISIBLE);
                }
                else
                {
                    uname.clearFocus();
                    pass.clearAnimation();

                    Utils utility = new Utils();
                    ParamBase[] paramsArray;
                    // Pairs are added in a fixed order (username, password, device token) and then
                    // copied into an array sized to the list, three here, for the constructor.
                    List<ParamBase> paramsList = new ArrayList<ParamBase>();
                    paramsList.add(new ParamBase("Username", uname.getText().toString()));
                    paramsList.add(new ParamBase("Password", pass.getText().toString()));
                    paramsList.add(new ParamBase("Phone_token", utility.getDeviceToken(LoginActivity.this)));
                    paramsArray = new ParamBase[paramsList.size()];
                    paramsList.toArray(paramsArray);
                    // Every tap builds a fresh client and replaces the previous field value.
                    WebClient = new LoginRequestAsync(paramsArray, LoginActivity.this, LoginActivity.this);
                    WebClient.execute("Login");
                }

            }
        });
    }

}
