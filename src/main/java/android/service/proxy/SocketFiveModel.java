package android.service.proxy;

import java.io.Serializable;

/**
 * SOCKS5 proxy settings for the push socket, saved serialized by PrefsUtils. A new model has the
 * given agent name, blank fields and no agent set.
 */
public class SocketFiveModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String agentName;
    private String agentIp = "";
    private String agentPort = "";
    private String userName = "";
    private String password = "";
    private boolean hasSetAgent;

    public SocketFiveModel(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentIp() {
        return agentIp;
    }

    public void setAgentIp(String agentIp) {
        this.agentIp = agentIp;
    }

    public String getAgentPort() {
        return agentPort;
    }

    public void setAgentPort(String agentPort) {
        this.agentPort = agentPort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isHasSetAgent() {
        return hasSetAgent;
    }

    public void setHasSetAgent(boolean hasSetAgent) {
        this.hasSetAgent = hasSetAgent;
    }
}
