/*
 * Holds the address, username and password for a signin command, parsed from its key=value tokens.
 */
package com.valvirex.android.autotest.command;

public class SignInCommand extends Command {
    private String username;
    private String password;
    private String address;

    /**
     * Skips the command word at index 0. The limit of 2 splits only at the first '=', so
     * 'password=a=b' sets password to 'a=b'. Unknown keys are ignored, and a repeated key
     * overwrites the earlier value.
     */
    public SignInCommand(String[] args) {
        for (int i = 1; i < args.length; i++) {
            String[] parts = args[i].split("=", 2);
            if (parts[0].equals("address")) {
                setAddress(parts[1]);
            } else if (parts[0].equals("username")) {
                setUsername(parts[1]);
            } else if (parts[0].equals("password")) {
                setPassword(parts[1]);
            }
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
