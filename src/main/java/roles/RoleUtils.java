package roles;

import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.tts.EngineType;

/**
 * Role classification.
 */
public final class RoleUtils {

    private RoleUtils() {
    }

    /**
     * True for roles spoken by the on-device engine (engineType LOCAL); those work offline once
     * their resources are downloaded.
     */
    public static boolean isLocalRole(RoleModel role) {
        return role != null && EngineType.getValueByType(role.getEngineType()) == EngineType.LOCAL;
    }
}
