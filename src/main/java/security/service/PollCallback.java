/*
 * Callback that receives the env JSON and the apdid token JSON from SecurityService polling.
 */
package security.service;

public interface PollCallback {

    void onEnvData(String data);

    void onApdidToken(String token);

}
