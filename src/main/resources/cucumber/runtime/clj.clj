(ns cucumber.runtime.clj
  "What cucumber.runtime.clj.Backend does. Glue files are loaded in this namespace."
  (:require [clojure.string :as str])
  (:import (cucumber.runtime StepDefinition)
           (java.io InputStreamReader)))

(def ^:dynamic *glue* "The glue that the step macros add to while glue files load." nil)

(def world "The scenario's world, a map that its step bodies share; nil between scenarios."
  (atom nil))

(defn- -init [resource-loader]
  [[] (atom {:resource-loader resource-loader})])

(defn- -loadGlue [backend glue glue-paths]
  (binding [*glue* glue
            *ns* (the-ns 'cucumber.runtime.clj)]
    (doseq [path glue-paths
            resource (.resources (:resource-loader @(.state backend)) path ".clj")]
      (with-open [reader (InputStreamReader. (.getInputStream resource) "UTF-8")]
        (Compiler/load reader (.getPath resource) (.getPath resource))))))

(defn- add-step [pattern function]
  (.addStepDefinition *glue* (reify StepDefinition
                               (matchedArguments [_ step]
                                 (let [match (re-matches pattern (.getText step))]
                                   (if (string? match) [] (next match))))
                               (execute [_ args] (apply function args)))))

(defmacro Given [pattern args & body] `(add-step ~pattern (fn ~args ~@body)))

;; When, Then, And and But are Given under other names
(doseq [name '[When Then And But]]
  (intern *ns* (with-meta name {:macro true}) @#'Given))

(defn- -getSnippet [backend step keyword function-name-generator]
  (let [pattern (str/replace (.getText step) #"(\"[^\"]*\")|(\d+)|[\\^$.|?*+()\[\]{}\"]"
                             (fn [[match quoted number]]
                               (cond quoted "\\\"([^\\\"]*)\\\""
                                     number "(\\d+)"
                                     :else (str "\\" match))))
        groups (.groupCount (re-matcher (re-pattern pattern) ""))]
    (format "(%s #\"^%s$\" [%s]\n  (throw (Exception. \"pending\")))"
            (str/trim keyword) pattern (str/join " " (map #(str "arg" %) (range 1 (inc groups)))))))

(defn- -buildWorld [backend]
  (reset! world {}))

(defn- -disposeWorld [backend]
  (reset! world nil))

(defn- -setUnreportedStepExecutor [backend executor]
  (swap! (.state backend) assoc :unreported-step-executor executor))
