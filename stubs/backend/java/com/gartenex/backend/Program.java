package com.gartenex.backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** The training program: program.json beside this class (on the class path). */
final class Program {
    final JsonNode root;
    final Duration trialLength;
    final String trialProduct;
    final Map<String, String> products = new LinkedHashMap<>();   // id -> con|ren
    final int defaultYearOfBirth, defaultPace, firstTrialExtra, recommendedAfterHours, validDays;
    final Map<Integer, String[]> paces = new LinkedHashMap<>();   // id -> {name, value}
    final JsonNode sessionParams, blockDefaults, blockTypes, visionTest, messages, maintenance;
    final int[] amplitudes;
    final int startAmplitude, flankerAmplitude, blockPoints, correctClicks, targetScore, visionTestEvery;
    final double[] difficultyFactors;
    final List<Segment> segments = new ArrayList<>();
    final List<String> visionTestCycle = new ArrayList<>();

    record Segment(String name, int sessions, int[] blocks) { }

    Program(InputStream in) {
        try (in) {
            root = new ObjectMapper().readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        trialLength = Duration.parse(root.path("trialLength").asText("P7D"));
        trialProduct = root.path("trialProduct").asText();
        root.path("products").forEach(p -> products.put(p.path("id").asText(), p.path("type").asText()));
        defaultYearOfBirth = root.path("defaultYearOfBirth").asInt(1975);
        root.path("paces").forEach(p -> paces.put(p.path("id").asInt(),
                new String[] {p.path("name").asText(), p.path("value").asText()}));
        defaultPace = root.path("defaultPace").asInt();
        firstTrialExtra = root.path("firstTrialExtra").asInt();
        recommendedAfterHours = root.path("recommendedAfterHours").asInt();
        validDays = root.path("validDays").asInt();
        maintenance = root.path("maintenance");
        sessionParams = root.path("sessionParams");
        amplitudes = ints(root.path("amplitudes"));
        startAmplitude = root.path("startAmplitude").asInt();
        flankerAmplitude = root.path("flankerAmplitude").asInt();
        blockPoints = root.path("blockPoints").asInt();
        correctClicks = root.path("correctClicks").asInt();
        JsonNode f = root.path("difficultyFactors");
        difficultyFactors = new double[f.size()];
        for (int i = 0; i < f.size(); i++) difficultyFactors[i] = f.get(i).asDouble();
        blockDefaults = root.path("blockDefaults");
        blockTypes = root.path("blockTypes");
        root.path("segments").forEach(s -> segments.add(new Segment(s.path("segment").asText(),
                s.path("sessions").asInt(), ints(s.path("blocks")))));
        targetScore = root.path("targetScore").asInt();
        visionTestEvery = root.path("visionTestEvery").asInt();
        root.path("visionTestCycle").forEach(t -> visionTestCycle.add(t.asText()));
        visionTest = root.path("visionTest");
        messages = root.path("messages");
    }

    static Program load() {
        InputStream in = Program.class.getResourceAsStream("program.json");
        if (in == null) throw new IllegalStateException("program.json not on the class path beside " + Program.class);
        return new Program(in);
    }

    int paceValue(int id) {
        String[] p = paces.get(id);
        return p == null ? 1000 : Integer.parseInt(p[1]);
    }

    int[] vtInts(String key) {
        return ints(visionTest.path(key));
    }

    static int[] ints(JsonNode array) {
        int[] out = new int[array.size()];
        for (int i = 0; i < out.length; i++) out[i] = array.get(i).asInt();
        return out;
    }
}
