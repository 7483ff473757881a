package insurer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands for the insurer's policy and claim records behind its services: policies, claims
 * assigned to surveyors, network garages, status and validation masters, states, cities and
 * reasons, read from the data file insurer-data.txt beside this class.
 */
final class InsurerRecords {
    static final String FILE = "stubs/insurer/insurer-data.txt";

    private final Map<String, List<String[]>> byKind = new LinkedHashMap<>();

    InsurerRecords() throws IOException {
        for (String line : Files.readAllLines(Paths.get(FILE), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|", -1);
            byKind.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(fields);
        }
    }

    /** Every record of one kind ("policy", "claim", ...), fields from index 1 on. */
    List<String[]> all(String kind) {
        return byKind.getOrDefault(kind, new ArrayList<>());
    }

    /** The first record of the kind whose field at index equals value (ignoring case), or null. */
    String[] find(String kind, int index, String value) {
        for (String[] record : all(kind)) {
            if (value != null && record[index].equalsIgnoreCase(value.trim())) {
                return record;
            }
        }
        return null;
    }

    // policy fields
    static final int P_NUMBER = 1, P_ID = 2, P_REG = 3, P_MAKE = 4, P_MODEL = 5, P_ENGINE = 6, P_CHASSIS = 7,
            P_CUSTOMER = 8, P_MOBILE = 9, P_START = 10, P_END = 11, P_SUBPRODUCT = 12, P_NOL = 13, P_VEHICLE = 14;
    // claim fields
    static final int C_NUMBER = 1, C_POLICY = 2, C_SURVEYOR = 3, C_LOSS_DATE = 4, C_INTIMATED = 5, C_DRIVER = 6,
            C_STATUS = 7, C_ESTIMATE = 8, C_GARAGE = 9, C_SURVEY_TYPE = 10, C_LOSS_TYPE = 11;
    // garage fields
    static final int G_ID = 1, G_NAME = 2, G_STATE = 3, G_CITY = 4, G_MOBILE = 5, G_EMAIL = 6, G_CONTACT = 7,
            G_ADDRESS = 8, G_LAT = 9, G_LON = 10, G_PIN = 11;
}
