package speech;

import android.text.TextUtils;

import java.util.List;

import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.model.SpeechType;

/**
 * One text to speak or export: the markup text, the default role, the roles the text may name
 * (speech-role), the speech settings (0..100, 50 = normal), the delay before the speech (s) and the
 * background music.
 */
public class SpeechRequest {
    private final String text;
    private final RoleModel role;
    private final List<RoleModel> roles;
    private final SpeechType speechType;
    private final int speed;
    private final int pitch;
    private final int volume;
    private final long sentenceInterval;
    private final BackgroundMusic music;
    private volatile long estimatedDuration;

    public SpeechRequest(String text, RoleModel role, List<RoleModel> roles, SpeechType speechType,
                         int speed, int pitch, int volume, long sentenceInterval, BackgroundMusic music) {
        this.text = text;
        this.role = role;
        this.roles = roles;
        this.speechType = speechType;
        this.speed = speed;
        this.pitch = pitch;
        this.volume = volume;
        this.sentenceInterval = sentenceInterval;
        this.music = music;
        if (music != null) {
            music.setSpeechDelay(sentenceInterval);
        }
    }

    public String getText() {
        return text;
    }

    public RoleModel getRole() {
        return role;
    }

    public RoleModel getDefaultRole() {
        return role;
    }

    public List<RoleModel> getRoles() {
        return roles;
    }

    /**
     * The role with this id among the request's roles (or the default role), null if none.
     */
    public RoleModel findRoleModel(String roleId) {
        if (TextUtils.isEmpty(roleId)) {
            return null;
        }
        if (role != null && roleId.equals(role.getId())) {
            return role;
        }
        if (roles != null) {
            for (RoleModel model : roles) {
                if (model != null && roleId.equals(model.getId())) {
                    return model;
                }
            }
        }
        return null;
    }

    public RoleModel getRole(String roleId) {
        return findRoleModel(roleId);
    }

    public SpeechType getSpeechType() {
        return speechType;
    }

    public int getSpeed() {
        return speed;
    }

    public int getSpeechRate() {
        return speed;
    }

    public int getPitch() {
        return pitch;
    }

    public int getVolume() {
        return volume;
    }

    public long getSentenceInterval() {
        return sentenceInterval;
    }

    public BackgroundMusic getEffectSettings() {
        return music;
    }

    /**
     * Estimated total length in ms, kept up to date by the player.
     */
    public void setEstimatedDuration(long estimatedDuration) {
        this.estimatedDuration = estimatedDuration;
    }

    public long getEstimatedDuration() {
        return estimatedDuration;
    }
}
