/*
 * Describes a bindable service by action and intent, its connect and disconnect messages and a
 * messenger.
 */
package android.service.binding;

import android.content.Intent;
import android.os.Message;
import android.os.Messenger;

public interface ServiceSpec {
    String getAction();

    Message getConnectMessage();

    Message getDisconnectMessage();

    Messenger getMessenger();

    Intent getIntent();
}
